package com.caldador.ui.editor

/** Named lambda for removing a single line's sync entry. */
internal class ClearLineSyncAction(private val viewModel: EditorViewModel) : (Int) -> Unit {
    /**
     * The index is forwarded unchecked, so range handling belongs to the view model.
     */
    override fun invoke(index: Int) {
        viewModel.clearLineSync(index)
    }
}
