package com.caldador.ui.editor

/** Named lambda for enhancing all drawings. */
internal class DrawEnhanceAllAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Takes no selection, so every drawing is passed to the view model's enhance step.
     */
    override fun invoke() {
        viewModel.drawEnhanceAll()
    }
}
