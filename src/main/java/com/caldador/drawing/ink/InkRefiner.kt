/*
 * Cleans up freehand strokes: enhanceStroke can smooth the points by midpoint subdivision, then
 * collapse a nearly straight result to its two endpoints. Shape-tool strokes skip both steps.
 * finalizeShape rebuilds them from their first and last points through InkShapeBuilder.
 */
package com.caldador.drawing.ink

import com.caldador.drawing.model.InkPoint
import com.caldador.drawing.model.InkStroke
import kotlin.math.hypot
import kotlin.math.max

object InkRefiner {

    fun enhanceStroke(
        stroke: InkStroke,
        straighten: Boolean,
        smooth: Boolean,
    ): InkStroke {
        if (stroke.points.size < 2) return stroke
        if (InkShapeBuilder.isShapeTool(stroke.tool)) return stroke

        var pts = stroke.points
        if (smooth) {
            pts = smooth(pts, passes = 2)
        }
        // The straightness test sees the smoothed points, so smoothing can pull a slight wobble
        // under the threshold.
        if (straighten && shouldStraighten(pts)) {
            pts = listOf(pts.first(), pts.last())
        }
        return stroke.copy(points = pts)
    }

    fun enhanceAll(
        strokes: List<InkStroke>,
        straighten: Boolean,
        smooth: Boolean,
    ): List<InkStroke> = strokes.map { enhanceStroke(it, straighten, smooth) }

    fun finalizeShape(stroke: InkStroke): InkStroke {
        if (!InkShapeBuilder.isShapeTool(stroke.tool) || stroke.points.size < 2) return stroke
        val start = stroke.points.first()
        val end = stroke.points.last()
        return stroke.copy(points = InkShapeBuilder.build(stroke.tool, start, end))
    }

    private fun smooth(points: List<InkPoint>, passes: Int): List<InkPoint> {
        var current = points
        repeat(passes) {
            if (current.size < 3) return@repeat
            // Each pass keeps the endpoints and replaces the interior with midpoints of
            // consecutive pairs, so n points become n+1. For example, (0,0),(10,0),(10,10) becomes
            // (0,0),(5,0),(10,5),(10,10).
            val out = ArrayList<InkPoint>(current.size * 2)
            out.add(current.first())
            for (i in 0 until current.lastIndex) {
                val a = current[i]
                val b = current[i + 1]
                out.add(
                    InkPoint(
                        x = (a.x + b.x) * 0.5f,
                        y = (a.y + b.y) * 0.5f,
                        t = (a.t + b.t) / 2,
                    )
                )
            }
            out.add(current.last())
            current = out
        }
        return current
    }

    private fun shouldStraighten(points: List<InkPoint>): Boolean {
        if (points.size < 3) return true
        val start = points.first()
        val end = points.last()
        val dist = hypot(end.x - start.x, end.y - start.y)
        // Endpoints closer than 18 units, as in taps or closed loops, are never straightened.
        if (dist < 18f) return false

        var maxDeviation = 0f
        for (point in points) {
            maxDeviation = max(maxDeviation, pointToSegmentDistance(point, start, end))
        }
        // A stroke counts as straight when its worst deviation is under 15% of the chord. A chord
        // of 100 with a maximum deviation of 10 gives 0.1, so it is straightened.
        return maxDeviation / dist < 0.15f
    }

    private fun pointToSegmentDistance(p: InkPoint, a: InkPoint, b: InkPoint): Float {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val lenSq = dx * dx + dy * dy
        if (lenSq < 1e-4f) return hypot(p.x - a.x, p.y - a.y)
        // Projects p onto the segment and clamps t to [0,1], so points past either end are
        // measured to the nearer endpoint.
        var t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / lenSq
        t = t.coerceIn(0f, 1f)
        val projX = a.x + t * dx
        val projY = a.y + t * dy
        return hypot(p.x - projX, p.y - projY)
    }
}
