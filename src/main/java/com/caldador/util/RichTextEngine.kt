/*
 * Keeps character styling as a list of [start, end) spans with bit flags, stored apart from the
 * plain text, and converts it to and from a compact JSON array, a Compose AnnotatedString and a
 * TextFieldValue. Style edits expand spans into one flag value per character, change bits, then
 * compress equal runs back into spans. After a text edit, findEditRange measures the changed
 * region and adjustSpans shifts or trims spans to match. loadDocument prefers stored JSON and
 * otherwise turns inline paired markers into stripped text plus spans. normalize keeps lists
 * sorted, drops empty or flagless spans and merges touching spans with equal flags.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import org.json.JSONArray
import org.json.JSONObject

// Flag bits: 1 bold, 2 italic, 4 underline, 8 strikethrough, 16 highlight, 32 code.
object RichTextEngine {

    /**
     * Each span is written as an object with keys s, e and f after normalizing, so [(0,3,1),
     * (3,5,1)] becomes one {"s":0,"e":5,"f":1}. An empty list gives "", but a list holding only
     * empty or flagless spans gives "[]".
     */
    fun encode(spans: List<RichTextSpan>): String {
        if (spans.isEmpty()) return ""
        val arr = JSONArray()
        spans.normalize().forEach { span ->
            if (span.flags != 0 && span.start < span.end) {
                arr.put(
                    JSONObject()
                        .put("s", span.start)
                        .put("e", span.end)
                        .put("f", span.flags)
                )
            }
        }
        return arr.toString()
    }

    /**
     * Any parse failure, such as bad JSON, a missing key or a non-integer value, yields an empty
     * list instead of throwing. Spans are not clamped to any text length here; rendering and
     * expansion clamp them later.
     */
    fun decode(json: String): List<RichTextSpan> {
        if (json.isBlank()) return emptyList()
        return runCatching {
            val arr = JSONArray(json)
            val spans = mutableListOf<RichTextSpan>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                spans.add(
                    RichTextSpan(
                        start = o.getInt("s"),
                        end = o.getInt("e"),
                        flags = o.getInt("f"),
                    )
                )
            }
            spans.normalize()
        }.getOrDefault(emptyList())
    }

    /**
     * Non-blank JSON always wins and the text comes back unchanged, even if decoding fails and
     * returns no spans. Only without JSON is the text scanned for markers, and then it is returned
     * with those markers removed.
     */
    fun loadDocument(text: String, formatJson: String): Pair<String, List<RichTextSpan>> {
        if (formatJson.isNotBlank()) {
            return text to decode(formatJson)
        }
        return if (hasLegacyMarkup(text)) {
            migrateLegacyMarkdown(text)
        } else {
            text to emptyList()
        }
    }

    /**
     * Any '*' makes this true, because the last clause is only reached when "**" is absent. A true
     * result only means a marker appears, not that migration will find a closed pair.
     */
    fun hasLegacyMarkup(text: String): Boolean {
        return text.contains("**") || text.contains("__") || text.contains("~~") ||
            text.contains("==") || text.contains('`') || (text.contains('*') && !text.contains("**"))
    }

    /**
     * If every character in [start, end) already carries the style bit, the bit is removed from
     * all of them; otherwise it is added to all of them. For "abcd" with (0,2,bold), toggling bold
     * over 0..4 gives [(0,4,1)], and toggling over 0..2 afterwards gives [(2,4,1)].
     */
    fun toggleStyle(
        text: String,
        spans: List<RichTextSpan>,
        start: Int,
        end: Int,
        style: RichFormatStyle,
    ): List<RichTextSpan> {
        if (start >= end || text.isEmpty()) return spans
        val flags = expandToFlags(text.length, spans)
        val allApplied = (start until end).all { i -> (flags[i] and style.flag) != 0 }
        for (i in start until end.coerceAtMost(flags.size)) {
            flags[i] = if (allApplied) {
                flags[i] and style.flag.inv()
            } else {
                flags[i] or style.flag
            }
        }
        // The result is rebuilt from the per-character array, so spans are split wherever the
        // combined flag value changes.
        return flags.compress()
    }

    fun clearStyles(
        text: String,
        spans: List<RichTextSpan>,
        start: Int,
        end: Int,
    ): List<RichTextSpan> {
        if (start >= end || text.isEmpty()) return spans
        val flags = expandToFlags(text.length, spans)
        // The mask is the OR of every RichFormatStyle flag, so only bits outside that set survive
        // the clear.
        val mask = RichFormatStyle.entries.fold(0) { acc, s -> acc or s.flag }
        for (i in start until end.coerceAtMost(flags.size)) {
            flags[i] = flags[i] and mask.inv()
        }
        return flags.compress()
    }

    /**
     * The parameters match the Triple from findEditRange. Spans ending at or before changeStart
     * stay as they are, so typing right after a span does not extend it. Spans starting at or
     * after the removed region shift by delta. Overlapping spans keep their start, clamped to
     * changeStart, and their end moves by delta but never falls before the inserted text. Example:
     * inserting 3 chars at 4 into (2,6) gives (2,9). Removing 2..8 from (2,6) gives start 2 and
     * end 2, so the span is dropped.
     */
    fun adjustSpans(
        spans: List<RichTextSpan>,
        changeStart: Int,
        removedLength: Int,
        insertedLength: Int,
        newTextLength: Int,
    ): List<RichTextSpan> {
        // A no-op edit returns the input list without normalizing it.
        if (removedLength == 0 && insertedLength == 0) return spans
        val delta = insertedLength - removedLength
        val changeEnd = changeStart + removedLength
        return spans.mapNotNull { span ->
            when {
                span.end <= changeStart -> span
                span.start >= changeEnd -> {
                    val newStart = (span.start + delta).coerceIn(0, newTextLength)
                    val newEnd = (span.end + delta).coerceIn(0, newTextLength)
                    span.copy(start = newStart, end = newEnd)
                }
                else -> {
                    val newStart = span.start.coerceAtMost(changeStart)
                    val newEnd = (span.end + delta).coerceAtLeast(changeStart + insertedLength)
                        .coerceIn(0, newTextLength)
                    if (newStart >= newEnd) null
                    else span.copy(start = newStart, end = newEnd)
                }
            }
        }.normalize()
    }

    /**
     * First the common prefix is found, then the common suffix, which may not reach back into that
     * prefix. For "abc" to "abXc" the prefix stops at 2 and the suffix walk stops after one step,
     * giving (2, 0, 1). With repeated characters the edit is placed as late as possible: "aa" to
     * "aaa" gives (2, 0, 1).
     */
    fun findEditRange(oldText: String, newText: String): Triple<Int, Int, Int> {
        var start = 0
        while (start < oldText.length && start < newText.length && oldText[start] == newText[start]) {
            start++
        }
        var oldEnd = oldText.length
        var newEnd = newText.length
        while (oldEnd > start && newEnd > start && oldText[oldEnd - 1] == newText[newEnd - 1]) {
            oldEnd--
            newEnd--
        }
        return Triple(start, oldEnd - start, newEnd - start)
    }

    fun toDisplayText(
        text: String,
        spans: List<RichTextSpan>,
        baseColor: Color,
        baseFontFamily: FontFamily? = null,
        fontSize: TextUnit = TextUnit.Unspecified,
    ): AnnotatedString {
        // Span styles are layered after the base style, so their weight, style and family override
        // the forced normal values. Span bounds are clamped to the text. Any failure while
        // building falls back to the plain unstyled text.
        if (text.isEmpty()) return AnnotatedString("")
        return runCatching {
            buildAnnotatedString {
            append(text)
            // Base style over the whole text with normal weight and style.
            if (baseFontFamily != null || fontSize != TextUnit.Unspecified) {
                addStyle(
                    SpanStyle(
                        color = baseColor,
                        fontSize = fontSize,
                        fontWeight = FontWeight.Normal,
                        fontStyle = FontStyle.Normal,
                        fontFamily = baseFontFamily,
                    ),
                    0,
                    text.length,
                )
            }
                spans.normalize().forEach { span ->
                    if (span.flags != 0 && span.start < span.end) {
                        val start = span.start.coerceIn(0, text.length)
                        val end = span.end.coerceIn(start, text.length)
                        addStyle(spanStyle(span.flags, baseColor, baseFontFamily), start, end)
                    }
                }
            }
        }.getOrElse { AnnotatedString(text) }
    }

    fun toTextFieldValue(
        text: String,
        spans: List<RichTextSpan>,
        selection: TextRange,
        baseColor: Color,
        baseFontFamily: FontFamily,
        fontSize: TextUnit,
    ): TextFieldValue {
        // The annotated string holds only the appended text, including in the fallback case, so
        // its length equals text.length and clamping against it clamps against the plain text.
        val annotated = toDisplayText(text, spans, baseColor, baseFontFamily, fontSize)
        // The selection is clamped to the text; a backwards selection keeps its direction.
        val safeStart = selection.start.coerceIn(0, annotated.length)
        val safeSelection = TextRange(
            safeStart,
            selection.end.coerceIn(0, annotated.length),
        )
        return TextFieldValue(annotated, safeSelection)
    }

    /**
     * Lines are found by counting newlines before start and before end. Every line in that
     * inclusive range gets "> " unless it already starts with it. The returned range is only
     * clamped, not shifted by the added prefixes. Example: "a\nb" over 0..3 becomes "> a\n> b"
     * with range (0,3). An empty selection leaves the text unchanged and collapses the range to
     * start.
     */
    fun quoteLines(
        text: String,
        start: Int,
        end: Int,
    ): Pair<String, TextRangeResult> {
        if (start >= end) return text to TextRangeResult(start, start)
        val prefix = "> "
        val startLine = text.substring(0, start.coerceIn(0, text.length)).count { it == '\n' }
        val endLine = text.substring(0, end.coerceIn(0, text.length)).count { it == '\n' }
        val lines = text.lines().toMutableList()
        for (i in lines.indices) {
            if (i in startLine..endLine && !lines[i].startsWith(prefix)) {
                lines[i] = prefix + lines[i]
            }
        }
        val newText = lines.joinToString("\n")
        val newStart = start.coerceAtMost(newText.length)
        val newEnd = end.coerceAtMost(newText.length)
        return newText to TextRangeResult(newStart, newEnd)
    }

    /**
     * Bold and italic replace the base family with SansSerif. Strike is added to any underline
     * with +, so both lines can show. The code background is applied after the highlight, so when
     * both bits are set the code background wins.
     */
    private fun spanStyle(flags: Int, baseColor: Color, baseFontFamily: FontFamily?): SpanStyle {
        var style = SpanStyle(
            color = baseColor,
            fontSynthesis = FontSynthesis.All,
            fontFamily = baseFontFamily,
        )
        if (flags and RichTextFlags.BOLD != 0) {
            style = style.copy(
                fontWeight = FontWeight.Bold,
                fontSynthesis = FontSynthesis.All,
                fontFamily = FontFamily.SansSerif,
            )
        }
        if (flags and RichTextFlags.ITALIC != 0) {
            style = style.copy(
                fontStyle = FontStyle.Italic,
                fontSynthesis = FontSynthesis.All,
                fontFamily = FontFamily.SansSerif,
            )
        }
        if (flags and RichTextFlags.UNDERLINE != 0) {
            style = style.copy(textDecoration = TextDecoration.Underline)
        }
        if (flags and RichTextFlags.STRIKE != 0) {
            style = style.copy(
                textDecoration = (style.textDecoration ?: TextDecoration.None) + TextDecoration.LineThrough,
            )
        }
        if (flags and RichTextFlags.HIGHLIGHT != 0) {
            style = style.copy(background = Color(0x55FFEB3B))
        }
        if (flags and RichTextFlags.CODE != 0) {
            style = style.copy(
                background = Color(0x33000000),
            )
        }
        return style
    }

    /**
     * Each character gets the OR of every span covering it, so overlapping spans combine their
     * bits. Span bounds are clamped to [0, length).
     */
    private fun expandToFlags(length: Int, spans: List<RichTextSpan>): IntArray {
        val flags = IntArray(length)
        spans.forEach { span ->
            val start = span.start.coerceIn(0, length)
            val end = span.end.coerceIn(start, length)
            for (i in start until end) {
                flags[i] = flags[i] or span.flags
            }
        }
        return flags
    }

    /**
     * Each maximal run of equal non-zero values becomes one span, and zeros are skipped. For
     * example, [0,1,1,3,0] gives (1,3,1) and (3,4,3).
     */
    private fun IntArray.compress(): List<RichTextSpan> {
        if (isEmpty()) return emptyList()
        val result = mutableListOf<RichTextSpan>()
        var i = 0
        while (i < size) {
            val flag = this[i]
            if (flag == 0) {
                i++
                continue
            }
            var j = i + 1
            while (j < size && this[j] == flag) j++
            result.add(RichTextSpan(i, j, flag))
            i = j
        }
        return result
    }

    /**
     * Sorting is only by start, and only spans that touch exactly with identical flags are merged.
     * Overlapping spans stay separate entries.
     */
    private fun List<RichTextSpan>.normalize(): List<RichTextSpan> {
        return asSequence()
            .filter { it.start < it.end && it.flags != 0 }
            .sortedBy { it.start }
            .fold(mutableListOf<RichTextSpan>()) { acc, span ->
                val last = acc.lastOrNull()
                if (last != null && last.end == span.start && last.flags == span.flags) {
                    acc[acc.lastIndex] = last.copy(end = span.end)
                } else {
                    acc.add(span)
                }
                acc
            }
    }

    /**
     * Scans left to right and removes each closed marker pair. Characters between the markers get
     * exactly one flag, so nested markers are not parsed and stay as literal text inside the outer
     * run. Example: "a **b** c" becomes "a b c" with (2,3,1).
     */
    private fun migrateLegacyMarkdown(text: String): Pair<String, List<RichTextSpan>> {
        val out = StringBuilder()
        // flags grows in step with out, one entry per kept character, so indices into it match
        // positions in the returned text.
        val flags = mutableListOf<Int>()

        fun push(char: Char, flag: Int) {
            out.append(char)
            flags.add(flag)
        }

        var i = 0
        while (i < text.length) {
            when {
                // Double markers are tested before the single '*' case, so "**" is read as bold
                // rather than two italic markers.
                text.startsWith("**", i) -> {
                    val end = text.indexOf("**", i + 2)
                    // An empty pair, where end equals i+2, or a missing closer (-1) is not a
                    // match, so the marker character falls through and is kept as text.
                    if (end > i + 2) {
                        for (j in i + 2 until end) push(text[j], RichTextFlags.BOLD)
                        i = end + 2
                        continue
                    }
                }

                text.startsWith("__", i) -> {
                    val end = text.indexOf("__", i + 2)
                    if (end > i + 2) {
                        for (j in i + 2 until end) push(text[j], RichTextFlags.UNDERLINE)
                        i = end + 2
                        continue
                    }
                }

                text.startsWith("~~", i) -> {
                    val end = text.indexOf("~~", i + 2)
                    if (end > i + 2) {
                        for (j in i + 2 until end) {
                            push(text[j], RichTextFlags.STRIKE)
                        }
                        i = end + 2
                        continue
                    }
                }

                text.startsWith("==", i) -> {
                    val end = text.indexOf("==", i + 2)
                    if (end > i + 2) {
                        for (j in i + 2 until end) {
                            push(text[j], RichTextFlags.HIGHLIGHT)
                        }
                        i = end + 2
                        continue
                    }
                }

                text[i] == '`' -> {
                    val end = text.indexOf('`', i + 1)
                    if (end > i + 1) {
                        for (j in i + 1 until end) push(text[j], RichTextFlags.CODE)
                        i = end + 1
                        continue
                    }
                }

                text[i] == '*' && !text.startsWith("**", i) -> {
                    val end = text.indexOf('*', i + 1)
                    // A single '*' only closes on a '*' that does not begin "**".
                    if (end > i + 1 && !text.startsWith("**", end)) {
                        for (j in i + 1 until end) push(text[j], RichTextFlags.ITALIC)
                        i = end + 1
                        continue
                    }
                }
            }
            // Reached both for ordinary characters and for markers that found no valid closer; the
            // character is kept unstyled.
            push(text[i], 0)
            i++
        }
        return out.toString() to flags.toIntArray().compress()
    }

    /**
     * Holds the selection bounds returned by quoteLines.
     */
    data class TextRangeResult(val start: Int, val end: Int)
}
