/*
 * Passes each chosen drawing tool to the view model's selectTool, so the class can be handed over
 * as a plain function value.
 */
package com.caldador.ui.drawing

import com.caldador.drawing.model.DrawingTool

internal class DrawingToolSelector(private val receiver: DrawingViewModel) : (DrawingTool) -> Unit {
    override fun invoke(tool: DrawingTool) {
        receiver.selectTool(tool)
    }
}
