/*
 * Renders one stored stroke on a Compose DrawScope with a tool-specific alpha. Rectangles and
 * ovals are drawn from the bounding box of all points. Lines and arrows use only the first and
 * last points, and any other tool becomes a polyline through every point. Arrows also get a filled
 * triangular head at the end point.
 */
package com.caldador.drawing.ink

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.caldador.drawing.model.DrawingTool
import com.caldador.drawing.model.InkStroke
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

fun DrawScope.drawInkStroke(stroke: InkStroke) {
    if (stroke.points.size < 2) return
    val color = Color(stroke.colorArgb.toInt())
    // The per-tool alpha replaces the alpha carried in colorArgb, so a highlighter always paints
    // at 0.38 whatever the stored color's opacity.
    val alpha = when (stroke.tool) {
        DrawingTool.HIGHLIGHTER -> 0.38f
        DrawingTool.MARKER -> 0.55f
        DrawingTool.PENCIL -> 0.78f
        else -> 1f
    }
    val strokeStyle = Stroke(
        width = stroke.width,
        cap = StrokeCap.Round,
        join = StrokeJoin.Round,
    )
    val paintColor = color.copy(alpha = alpha)

    when (stroke.tool) {
        DrawingTool.RECT -> {
            // Rectangles and ovals are drawn from the bounding box, so the point list built by
            // InkShapeBuilder matters only for its extent.
            val r = boundingRect(stroke)
            drawRect(
                color = paintColor,
                topLeft = Offset(r.left, r.top),
                size = r.size,
                style = strokeStyle,
            )
        }
        DrawingTool.OVAL -> {
            val r = boundingRect(stroke)
            drawOval(
                color = paintColor,
                topLeft = Offset(r.left, r.top),
                size = r.size,
                style = strokeStyle,
            )
        }
        DrawingTool.LINE -> {
            val a = stroke.points.first()
            val b = stroke.points.last()
            drawLine(
                color = paintColor,
                start = Offset(a.x, a.y),
                end = Offset(b.x, b.y),
                strokeWidth = stroke.width,
                cap = StrokeCap.Round,
            )
        }
        DrawingTool.ARROW -> {
            val a = stroke.points.first()
            val b = stroke.points.last()
            drawLine(
                color = paintColor,
                start = Offset(a.x, a.y),
                end = Offset(b.x, b.y),
                strokeWidth = stroke.width,
                cap = StrokeCap.Round,
            )
            drawArrowHead(paintColor, a.x, a.y, b.x, b.y, stroke.width)
        }
        else -> {
            val path = Path().apply {
                stroke.points.forEachIndexed { i, p ->
                    if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
                }
            }
            drawPath(path, color = paintColor, style = strokeStyle)
        }
    }
}

private fun DrawScope.drawArrowHead(
    color: Color,
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
    width: Float,
) {
    val angle = atan2((y2 - y1).toDouble(), (x2 - x1).toDouble())
    // Head length scales with stroke width but stays within 12 to 36. A width of 4 gives 14, a
    // width of 2 is raised to 12, and a width of 20 is capped at 36.
    val headLen = (width * 3.5f).coerceIn(12f, 36f)
    // The two barbs point back at plus and minus 150 degrees from the shaft direction, forming the
    // head around the tip at (x2, y2).
    val a1 = angle + (5.0 * PI / 6.0)
    val a2 = angle - (5.0 * PI / 6.0)
    val p1 = Offset(x2 + headLen * cos(a1).toFloat(), y2 + headLen * sin(a1).toFloat())
    val p2 = Offset(x2 + headLen * cos(a2).toFloat(), y2 + headLen * sin(a2).toFloat())
    val path = Path().apply {
        moveTo(x2, y2)
        lineTo(p1.x, p1.y)
        lineTo(p2.x, p2.y)
        close()
    }
    // No style is passed, so the triangle is filled rather than outlined.
    drawPath(path, color)
}

private fun boundingRect(stroke: InkStroke): Rect {
    // Reads points[0] without a check, so callers must pass a non-empty stroke; drawInkStroke
    // ensures at least two points.
    var minX = stroke.points[0].x
    var maxX = minX
    var minY = stroke.points[0].y
    var maxY = minY
    for (p in stroke.points) {
        minX = minOf(minX, p.x)
        maxX = maxOf(maxX, p.x)
        minY = minOf(minY, p.y)
        maxY = maxOf(maxY, p.y)
    }
    return Rect(minX, minY, maxX, maxY)
}
