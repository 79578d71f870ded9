/*
 * Forwards the chosen DrawingTool unchanged to the view model's selectDrawTool, with no checks
 * here.
 */
package com.caldador.ui.editor

import com.caldador.drawing.model.DrawingTool

/** Выбрать инструмент холста. */
class SelectDrawTool(private val viewModel: EditorViewModel) : (DrawingTool) -> Unit {

    override fun invoke(tool: DrawingTool) = viewModel.selectDrawTool(tool)
}
