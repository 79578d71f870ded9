package com.caldador.ui.editor

/** Named lambda for playing a per-line voice memo. */
internal class PlayLineVoiceAction(private val viewModel: EditorViewModel) : (Int) -> Unit {
    /**
     * The index is forwarded unchecked, so range handling belongs to the view model.
     */
    override fun invoke(index: Int) {
        viewModel.playLineVoice(index)
    }
}
