/*
 * Colours words by shared endings. highlight makes two passes over letter runs. The first gives
 * each distinct ending a palette index in order of first appearance. The second rebuilds the text,
 * copying the gaps and styling each matched word. overlayOn merges such colouring into already
 * formatted text: any enabled analysis option hands off to TextAnalysisHighlighter, otherwise
 * rhyme spans go under the existing span styles.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.caldador.data.rhyme.RhymeMatcher
import com.caldador.domain.model.RhymeHighlightPalette

object RhymeHighlighter {
    fun highlight(
        text: String,
        minEnding: Int,
        baseColor: Color,
        palette: RhymeHighlightPalette = RhymeHighlightPalette.CLASSIC,
    ): AnnotatedString {
        // Indices come from a modulo by this list's size, so the palette must not be empty.
        val colors = palette.colors()
        val words =
            Regex("\\p{L}+").findAll(text)
                .map { it.value to it.range }
                .toList()
        val endingGroups = mutableMapOf<String, Int>()
        var groupId = 0
        for ((word, _) in words) {
            val normalized = RhymeMatcher.normalizeWord(word)
            // Words shorter than minEnding get no group and stay unstyled.
            if (normalized.length < minEnding) continue
            val ending = normalized.takeLast(minOf(minEnding, normalized.length))
            if (ending !in endingGroups) {
                // Indices wrap: with three colours, the fourth distinct ending reuses index 0.
                // Every qualifying ending gets an index, so a word whose ending occurs only once
                // is still coloured.
                endingGroups[ending] = groupId++ % colors.size
            }
        }

        return buildAnnotatedString {
            var cursor = 0
            for ((word, range) in words) {
                if (range.first > cursor) {
                    // Copying the gaps verbatim keeps output offsets equal to offsets in text;
                    // overlayOn relies on this.
                    append(text.substring(cursor, range.first))
                }
                val normalized = RhymeMatcher.normalizeWord(word)
                val colorIdx =
                    if (normalized.length >= minEnding) {
                        val ending = normalized.takeLast(minOf(minEnding, normalized.length))
                        endingGroups[ending]
                    } else {
                        null
                    }
                if (colorIdx != null) {
                    withStyle(SpanStyle(color = baseColor, background = colors[colorIdx])) {
                        append(word)
                    }
                } else {
                    append(word)
                }
                // IntRange.last is inclusive, so the next gap starts one past it.
                cursor = range.last + 1
            }
            if (cursor < text.length) {
                append(text.substring(cursor))
            }
        }
    }

    /** Накладывает подсветку анализа на уже отформатированный текст, не теряя выделения. */
    fun overlayOn(
        formatted: AnnotatedString,
        plain: String,
        options: TextAnalysisHighlighter.Options,
    ): AnnotatedString {
        if (plain.isEmpty()) return formatted
        // Any analysis option takes precedence, so rhyme colours apply only when all of them are
        // off.
        val analysisEnabled =
            options.highlightRepetitions ||
                options.highlightWeakRhymes ||
                options.highlightAssonance ||
                options.highlightAlliteration ||
                options.highlightCaesura ||
                options.meterType.isEnabled
        return when {
            analysisEnabled -> TextAnalysisHighlighter.overlayAnalysis(formatted, plain, options)
            options.rhymeHighlightEnabled -> {
                val rhymed = highlight(plain, options.minEnding, options.baseColor, options.palette)
                if (rhymed.spanStyles.isEmpty()) return formatted
                buildAnnotatedString {
                    // Only formatted's span styles are carried over, with their offsets reused
                    // against plain, so the two texts must line up position for position.
                    append(plain)
                    rhymed.spanStyles.forEach { span ->
                        addStyle(
                            SpanStyle(
                                color = span.item.color,
                                background = span.item.background,
                            ),
                            span.start,
                            span.end,
                        )
                    }
                    // Formatting spans are added after rhyme spans, so where both set colour or
                    // background, the formatting value wins.
                    formatted.spanStyles.forEach { span ->
                        addStyle(span.item, span.start, span.end)
                    }
                }
            }
            else -> formatted
        }
    }

    /**
     * Shortcut for callers holding only minEnding and baseColor; the CLASSIC palette and the
     * listed literals fill the rest of Options.
     */
    fun overlayOn(
        formatted: AnnotatedString,
        plain: String,
        minEnding: Int,
        baseColor: Color,
    ): AnnotatedString =
        overlayOn(
            formatted,
            plain,
            TextAnalysisHighlighter.Options(
                minEnding,
                RhymeHighlightPalette.CLASSIC,
                true,
                false,
                false,
                baseColor = baseColor,
            ),
        )
}
