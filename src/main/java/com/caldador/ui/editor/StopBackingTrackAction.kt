package com.caldador.ui.editor

/** Named lambda for stopping the backing track. */
internal class StopBackingTrackAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Delegates without arguments, so what stopping resets is decided by the view model.
     */
    override fun invoke() {
        viewModel.stopBackingTrack()
    }
}
