package com.caldador.ui.editor

/** Named lambda for drawing redo. */
internal class DrawRedoAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Delegates without arguments, so the view model decides what the redo step covers.
     */
    override fun invoke() {
        viewModel.drawRedo()
    }
}
