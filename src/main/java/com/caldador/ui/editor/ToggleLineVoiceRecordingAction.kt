package com.caldador.ui.editor

/** Named lambda for toggling per-line voice recording. */
internal class ToggleLineVoiceRecordingAction(private val viewModel: EditorViewModel) : (Int) -> Unit {
    /**
     * The index is forwarded unchecked, so range handling belongs to the view model.
     */
    override fun invoke(index: Int) {
        viewModel.toggleLineVoiceRecording(index)
    }
}
