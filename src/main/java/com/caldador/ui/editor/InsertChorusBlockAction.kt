package com.caldador.ui.editor

/** Named lambda for inserting a chorus block. */
internal class InsertChorusBlockAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Takes no position argument, so the view model chooses where the block goes.
     */
    override fun invoke() {
        viewModel.insertChorusBlock()
    }
}
