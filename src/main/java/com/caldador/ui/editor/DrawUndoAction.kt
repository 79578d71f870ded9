package com.caldador.ui.editor

/** Named lambda for drawing undo. */
internal class DrawUndoAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Delegates without arguments, so the view model decides what the undo step covers.
     */
    override fun invoke() {
        viewModel.drawUndo()
    }
}
