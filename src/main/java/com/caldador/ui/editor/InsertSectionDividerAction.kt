package com.caldador.ui.editor

/** Named lambda for inserting a section divider. */
internal class InsertSectionDividerAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Takes no position argument, so the view model chooses where the divider goes.
     */
    override fun invoke() {
        viewModel.insertSectionDivider()
    }
}
