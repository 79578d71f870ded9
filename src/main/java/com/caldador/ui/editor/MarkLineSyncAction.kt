package com.caldador.ui.editor

/** Named lambda for marking a line's sync point. */
internal class MarkLineSyncAction(private val viewModel: EditorViewModel) : (Int) -> Unit {
    /**
     * The index is forwarded unchecked, so range handling belongs to the view model.
     */
    override fun invoke(index: Int) {
        viewModel.markLineSync(index)
    }
}
