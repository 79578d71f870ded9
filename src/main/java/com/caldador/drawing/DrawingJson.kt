/*
 * Converts a drawing document to and from a compact JSON string. Encode writes the background
 * color, then strokes with their tool, color, width and points, then placed words. Decode reads
 * the same keys back and fills any missing or broken part with defaults.
 */
package com.caldador.drawing

import com.caldador.drawing.model.DrawingDocument
import com.caldador.drawing.model.DrawingTool
import com.caldador.drawing.model.InkPoint
import com.caldador.drawing.model.InkStroke
import com.caldador.drawing.model.PlacedWord
import org.json.JSONArray
import org.json.JSONObject

/** Сериализация [DrawingDocument] в компактный JSON. */
object DrawingJson {

    fun encode(doc: DrawingDocument): String {
        val root = JSONObject()
        root.put("bg", doc.backgroundArgb)
        val strokes = JSONArray()
        for (s in doc.strokes) {
            val o = JSONObject()
            // The tool is stored by enum name, so a renamed DrawingTool constant makes older saved
            // strokes fall back to PEN on decode.
            o.put("tool", s.tool.name)
            o.put("color", s.colorArgb)
            o.put("width", s.width.toDouble())
            val pts = JSONArray()
            for (p in s.points) {
                val pa = JSONArray()
                // Each point is a keyless array of x, y, t, which decode reads back by index 0, 1
                // and 2.
                pa.put(p.x.toDouble()); pa.put(p.y.toDouble()); pa.put(p.t); pts.put(pa)
            }
            o.put("pts", pts)
            strokes.put(o)
        }
        root.put("strokes", strokes)
        val words = JSONArray()
        for (w in doc.placedWords) {
            val o = JSONObject()
            o.put("text", w.text)
            o.put("x", w.x.toDouble()); o.put("y", w.y.toDouble())
            o.put("size", w.fontSizePx.toDouble()); o.put("color", w.colorArgb)
            words.put(o)
        }
        root.put("words", words)
        return root.toString()
    }

    fun decode(raw: String?): DrawingDocument {
        // Null, empty or whitespace-only input yields an empty default document without any
        // parsing.
        if (raw.isNullOrBlank()) return DrawingDocument()
        return try {
            val root = JSONObject(raw)
            val strokes = root.optJSONArray("strokes")?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    val o = arr.optJSONObject(i) ?: return@mapNotNull null
                    val tool = runCatching { DrawingTool.valueOf(o.optString("tool", "PEN")) }
                        .getOrDefault(DrawingTool.PEN)
                    val pts = o.optJSONArray("pts")?.let { pa ->
                        (0 until pa.length()).mapNotNull { j ->
                            val point = pa.optJSONArray(j) ?: return@mapNotNull null
                            // A missing timestamp slot reads as 0 through optLong.
                            InkPoint(point.optDouble(0).toFloat(), point.optDouble(1).toFloat(), point.optLong(2))
                        }
                    } ?: emptyList()
                    // A missing color falls back to opaque black, and a missing width falls back
                    // to 4.
                    InkStroke(pts, o.optLong("color", 0xFF000000L), o.optDouble("width", 4.0).toFloat(), tool)
                }
            } ?: emptyList()
            val words = root.optJSONArray("words")?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    val o = arr.optJSONObject(i) ?: return@mapNotNull null
                    // A missing size becomes 18 and a missing color opaque black.
                    PlacedWord(o.optString("text", ""), o.optDouble("x").toFloat(),
                        o.optDouble("y").toFloat(), o.optDouble("size", 18.0).toFloat(),
                        o.optLong("color", 0xFF000000L))
                }
            } ?: emptyList()
            // The background defaults to opaque white when the bg key is absent.
            DrawingDocument(strokes, words, root.optLong("bg", 0xFFFFFFFFL))
        } catch (_: Exception) {
            DrawingDocument()
        }
    }
}
