/*
 * Passes the overall volume unchanged and unchecked to the view model's setDrumVolume.
 */
package com.caldador.ui.editor

/** Выставить громкость барабанов. */
class SetDrumVolume(private val viewModel: EditorViewModel) : (Int) -> Unit {

    override fun invoke(volume: Int) = viewModel.setDrumVolume(volume)
}
