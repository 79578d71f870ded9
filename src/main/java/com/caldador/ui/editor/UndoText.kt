package com.caldador.ui.editor

/** Отменить последнее текстовое действие. */
class UndoText(private val viewModel: EditorViewModel) : () -> Unit {

    /**
     * Undo is for text only; drawing actions do not go through this call.
     */
    override fun invoke() = viewModel.undoText()
}
