/*
 * Passes the tempo unchanged, with no range check, to setDrumBpm.
 */
package com.caldador.ui.editor

/** Сменить BPM. */
class SetDrumBpm(private val viewModel: EditorViewModel) : (Int) -> Unit {

    override fun invoke(bpm: Int) = viewModel.setDrumBpm(bpm)
}
