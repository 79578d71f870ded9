package com.caldador.ui.editor

/** Named lambda for clearing the backing track. */
internal class ClearBackingTrackAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Delegates without arguments, so the view model decides what clearing releases.
     */
    override fun invoke() {
        viewModel.clearBackingTrack()
    }
}
