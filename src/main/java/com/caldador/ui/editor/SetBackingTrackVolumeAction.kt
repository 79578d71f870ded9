package com.caldador.ui.editor

/** Named lambda for setting the backing track volume. */
internal class SetBackingTrackVolumeAction(private val viewModel: EditorViewModel) : (Int) -> Unit {
    /**
     * The volume is forwarded unclamped, so range handling belongs to the view model.
     */
    override fun invoke(volume: Int) {
        viewModel.setBackingTrackVolume(volume)
    }
}
