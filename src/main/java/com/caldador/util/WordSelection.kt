/*
 * Finds word ranges in text for Compose TextRange selections. Letters, digits, hyphen and
 * apostrophe count as word characters. A range is valid only if at least two letters, digits or
 * hyphens remain after the other characters are stripped.
 */
package com.caldador.util

import androidx.compose.ui.text.TextRange

/**
 * The offset must sit on a word character, or at the very end right after one. For "la la", offset
 * 2 (the space) gives null, and offset 5 starts at 4 and expands to 3..5.
 */
fun findWordRangeAtOffset(text: String, offset: Int, minLength: Int = 2): TextRange? {
    if (text.isEmpty()) return null
    val at = offset.coerceIn(0, text.length)
    val start: Int
    val end: Int
    if (at < text.length && text[at].isWordChar()) {
        start = at
        end = at + 1
    } else if (at > 0 && at == text.length && text[at - 1].isWordChar()) {
        start = at - 1
        end = at
    } else {
        return null
    }
    var s = start
    var e = end
    while (s > 0 && text[s - 1].isWordChar()) s--
    while (e < text.length && text[e].isWordChar()) e++
    val selected = text.substring(s, e).replace(Regex("""[^\p{L}\p{N}-]"""), "")
    // For example, "I'" filters to "I", which is too short for the default minimum.
    if (selected.length < minLength) return null
    return TextRange(s, e)
}

/** Выделение — одно слово без пробельных символов. */
fun isSingleWordSelection(text: String, selection: TextRange): Boolean {
    if (selection.collapsed) return false
    val start = selection.min.coerceIn(0, text.length)
    // The end is clamped to at least start, so a reversed or out-of-range selection cannot make
    // substring fail.
    val end = selection.max.coerceIn(start, text.length)
    if (start >= end) return false
    val slice = text.substring(start, end)
    if (slice.isBlank()) return false
    return slice.none { it.isWhitespace() }
}

/** Диапазон по выделению, расширенный до границ слов. */
fun findWordRange(text: String, selection: TextRange): TextRange? {
    if (text.isEmpty()) return null
    val start = selection.min.coerceIn(0, text.length)
    val end = selection.max.coerceIn(0, text.length)
    // A collapsed selection falls back to the offset lookup.
    if (start == end) return findWordRangeAtOffset(text, start)

    var ws = start
    var we = end
    // Only the edges expand outward. Characters inside the selection are not checked, so a
    // selection across several words comes back as one range; isSingleWordSelection is the
    // separate test for that.
    while (ws > 0 && text[ws - 1].isWordChar()) ws--
    while (we < text.length && text[we].isWordChar()) we++
    if (ws >= we) return null
    val word = text.substring(ws, we).replace(Regex("""[^\p{L}\p{N}-]"""), "")
    if (word.length < 2) return null
    return TextRange(ws, we)
}

/**
 * The range must lie within text. Apostrophes are stripped and case is lowered, so "Don't" becomes
 * "dont".
 */
fun wordAtRange(text: String, range: TextRange): String =
    text.substring(range.min, range.max).replace(Regex("""[^\p{L}\p{N}-]"""), "").lowercase()

private fun Char.isWordChar(): Boolean = isLetterOrDigit() || this == '-' || this == '\''
