package com.caldador.ui.editor

/** Named lambda for clearing the voice error. */
internal class ClearVoiceErrorAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Delegates directly, so repeated calls reach the view model each time unchanged.
     */
    override fun invoke() {
        viewModel.clearVoiceError()
    }
}
