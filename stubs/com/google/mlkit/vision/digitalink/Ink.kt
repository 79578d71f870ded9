// Stand-in for ML Kit's Ink: ML Kit digital ink is not served here. Only the builders and
// accessors drawing/ink/InkRecognizer.kt and the stand-in recogniser use.
package com.google.mlkit.vision.digitalink

class Ink private constructor(val strokes: List<Stroke>) {
    class Point private constructor(val x: Float, val y: Float, private val timestamp: Long) {
        companion object {
            @JvmStatic
            fun create(x: Float, y: Float, t: Long): Point = Point(x, y, t)
        }
    }

    class Stroke private constructor(val points: List<Point>) {
        class Builder {
            private val points = mutableListOf<Point>()
            fun addPoint(point: Point): Builder = apply { points.add(point) }
            fun build(): Stroke = Stroke(points.toList())
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    class Builder {
        private val strokes = mutableListOf<Stroke>()
        fun addStroke(stroke: Stroke): Builder = apply { strokes.add(stroke) }
        fun build(): Ink = Ink(strokes.toList())
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
