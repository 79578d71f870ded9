/*
 * Forwards each no-argument invocation directly to the view model's toggleDrumPlayback.
 */
package com.caldador.ui.editor

/** Запустить / остановить воспроизведение. */
class ToggleDrumPlayback(private val viewModel: EditorViewModel) : () -> Unit {

    override fun invoke() = viewModel.toggleDrumPlayback()
}
