/*
 * Passes each chosen drawing tool to the same view model's selectTool, acting as a reusable
 * tool-selection callback.
 */
package com.caldador.ui.drawing

import com.caldador.drawing.model.DrawingTool

internal class DrawingToolSelector9(private val receiver: DrawingViewModel) : (DrawingTool) -> Unit {
    override fun invoke(tool: DrawingTool) {
        receiver.selectTool(tool)
    }
}
