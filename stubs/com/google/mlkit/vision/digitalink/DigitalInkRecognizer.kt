// Stand-in for ML Kit digital ink recognition, which is not served here: only the members
// drawing/ink/InkRecognizer.kt calls. It is no handwriting model. It reads a few simple glyphs from
// the ink itself, deterministically: strokes whose x-ranges overlap form one character; each stroke
// is a loop, a straight line (horizontal, vertical, / or \) or a curve; the table below names the
// characters made of those ("о", "1", "-", "=", "+", "х"). Other characters are left out, and ink
// with none of them gets no candidates. The answer comes through the real Task callback path.
package com.google.mlkit.vision.digitalink

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlin.math.abs
import kotlin.math.hypot

object DigitalInkRecognition {
    @JvmStatic
    fun getClient(options: DigitalInkRecognizerOptions): DigitalInkRecognizer = DigitalInkRecognizer()
}

class DigitalInkRecognizer internal constructor() {
    fun recognize(ink: Ink): Task<RecognitionResult> {
        val text = characters(ink.strokes).mapNotNull { glyphs[it.map(::kind).sorted().joinToString("")] }
            .joinToString("")
        return Tasks.forResult(RecognitionResult(if (text.isEmpty()) emptyList() else listOf(RecognitionCandidate(text))))
    }

    private val glyphs = mapOf("o" to "о", "|" to "1", "-" to "-", "--" to "=", "-|" to "+", "/\\" to "х")

    private fun characters(strokes: List<Ink.Stroke>): List<List<Ink.Stroke>> {
        val groups = mutableListOf<MutableList<Ink.Stroke>>()
        var groupMaxX = Float.NEGATIVE_INFINITY
        for (s in strokes.filter { it.points.isNotEmpty() }.sortedBy { st -> st.points.minOf { it.x } }) {
            if (groups.isEmpty() || s.points.minOf { it.x } > groupMaxX) groups.add(mutableListOf())
            groups.last().add(s)
            groupMaxX = maxOf(if (groups.last().size == 1) Float.NEGATIVE_INFINITY else groupMaxX, s.points.maxOf { it.x })
        }
        return groups
    }

    private fun kind(s: Ink.Stroke): Char {
        val p = s.points
        val size = maxOf(p.maxOf { it.x } - p.minOf { it.x }, p.maxOf { it.y } - p.minOf { it.y })
        val dx = p.last().x - p.first().x
        val dy = p.last().y - p.first().y
        val chord = hypot(dx, dy)
        val length = p.zipWithNext { a, b -> hypot(b.x - a.x, b.y - a.y) }.sum()
        return when {
            p.size >= 3 && size > 0f && chord < size * 0.25f -> 'o'
            length == 0f || chord < length * 0.9f -> '~'
            abs(dx) > 2 * abs(dy) -> '-'
            abs(dy) > 2 * abs(dx) -> '|'
            dx * dy > 0 -> '\\'
            else -> '/'
        }
    }
}
