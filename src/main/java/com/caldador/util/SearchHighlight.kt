/*
 * Builds a preview in which every case-insensitive match of the trimmed query gets a highlight
 * background and black text, while the rest of the text is copied unchanged.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle

object SearchHighlight {
    fun highlightedPreview(text: String, query: String, highlightColor: Color): AnnotatedString {
        val q = query.trim()
        // A blank query or empty text returns the text with no styling.
        if (q.isEmpty() || text.isEmpty()) {
            return AnnotatedString(text)
        }
        val lower = text.lowercase()
        val qLower = q.lowercase()
        val builder = AnnotatedString.Builder()
        var cursor = 0
        while (cursor < text.length) {
            // Offsets found in the lowercased copy are used to slice the original text, and
            // matches never overlap because cursor jumps past each one; for example, "ab" in
            // "xAbab" gives "x", then highlighted "Ab", then highlighted "ab".
            val idx = lower.indexOf(qLower, cursor)
            if (idx < 0) {
                builder.append(text.substring(cursor))
                break
            }
            if (idx > cursor) {
                builder.append(text.substring(cursor, idx))
            }
            val end = idx + q.length
            builder.withStyle(SpanStyle(background = highlightColor, color = Color.Black)) {
                append(text.substring(idx, end))
            }
            cursor = end
        }
        return builder.toAnnotatedString()
    }
}
