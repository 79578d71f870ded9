package com.caldador.ui.editor

/** Named lambda for inserting a couplet block. */
internal class InsertCoupletBlockAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Takes no position argument, so the view model chooses where the block goes.
     */
    override fun invoke() {
        viewModel.insertCoupletBlock()
    }
}
