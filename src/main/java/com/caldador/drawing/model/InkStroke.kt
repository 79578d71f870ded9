/*
 * Records one stroke as an ordered point list drawn with a single ARGB color, width and tool.
 */
package com.caldador.drawing.model

data class InkStroke(
    val points: List<InkPoint>,
    val colorArgb: Long,
    val width: Float,
    val tool: DrawingTool,
)
