package com.caldador.ui.editor

/** Named lambda for seeking within the backing track. */
internal class SeekBackingTrackAction(private val viewModel: EditorViewModel) : (Int) -> Unit {
    /**
     * The position is forwarded unclamped, so range handling belongs to the view model.
     */
    override fun invoke(position: Int) {
        viewModel.seekBackingTrack(position)
    }
}
