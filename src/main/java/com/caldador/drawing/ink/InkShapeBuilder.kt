/*
 * Turns a drag from start to end into the point list stored for a shape stroke. Lines, arrows and
 * any other tool keep just the two endpoints. Rectangles become a closed corner loop, and ovals a
 * sampled ellipse inscribed in the drag box.
 */
package com.caldador.drawing.ink

import com.caldador.drawing.model.DrawingTool
import com.caldador.drawing.model.InkPoint
import kotlin.math.cos
import kotlin.math.sin

object InkShapeBuilder {

    fun isShapeTool(tool: DrawingTool): Boolean = when (tool) {
        DrawingTool.LINE, DrawingTool.ARROW, DrawingTool.RECT, DrawingTool.OVAL -> true
        else -> false
    }

    fun build(tool: DrawingTool, start: InkPoint, end: InkPoint): List<InkPoint> {
        val x1 = start.x
        val y1 = start.y
        val x2 = end.x
        val y2 = end.y
        return when (tool) {
            DrawingTool.LINE -> listOf(start, end)
            DrawingTool.ARROW -> listOf(start, end)
            DrawingTool.RECT -> {
                val left = minOf(x1, x2)
                val right = maxOf(x1, x2)
                val top = minOf(y1, y2)
                val bottom = maxOf(y1, y2)
                // Five corners that start and end at top-left close the outline, whichever way the
                // drag went.
                listOf(
                    InkPoint(left, top),
                    InkPoint(right, top),
                    InkPoint(right, bottom),
                    InkPoint(left, bottom),
                    InkPoint(left, top),
                )
            }
            DrawingTool.OVAL -> ellipsePoints(x1, y1, x2, y2, segments = 48)
            else -> listOf(start, end)
        }
    }

    private fun ellipsePoints(
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        segments: Int,
    ): List<InkPoint> {
        val left = minOf(x1, x2)
        val right = maxOf(x1, x2)
        val top = minOf(y1, y2)
        val bottom = maxOf(y1, y2)
        val cx = (left + right) / 2f
        val cy = (top + bottom) / 2f
        // Each radius is at least 1, so a zero-width drag still yields a visible ellipse.
        val rx = (right - left).coerceAtLeast(2f) / 2f
        val ry = (bottom - top).coerceAtLeast(2f) / 2f
        // The range 0..segments is inclusive, giving 49 points for 48 segments, with the last
        // point landing back on the first to close the loop.
        return (0..segments).map { i ->
            val angle = 2.0 * kotlin.math.PI * i / segments
            InkPoint(
                x = cx + rx * cos(angle).toFloat(),
                y = cy + ry * sin(angle).toFloat(),
            )
        }
    }
}
