package com.caldador.ui.editor

/** Named lambda for duplicating the selection or current line. */
internal class DuplicateSelectionOrLineAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Takes no arguments, so the view model chooses between selection and current line.
     */
    override fun invoke() {
        viewModel.duplicateSelectionOrLine()
    }
}
