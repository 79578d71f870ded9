package com.caldador.ui.editor

/** Named lambda for play/pause toggle of the backing track. */
internal class ToggleBackingTrackPlayPauseAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Each call flips the current state, so two invocations restore playback state.
     */
    override fun invoke() {
        viewModel.toggleBackingTrackPlayPause()
    }
}
