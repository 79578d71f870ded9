/*
 * Overlays poetry-analysis highlights (repeated lines, rhymes, assonance, alliteration, caesuras
 * and broken-meter lines) onto text that is already formatted. overlayAnalysis gathers (start,
 * end-exclusive, style) triples from whichever scanners the Options flags enable. It then rebuilds
 * an AnnotatedString from the plain text, adding the analysis styles first and the formatted
 * string's span styles after them. The line-based scanners keep a running offset that grows by
 * each line's length plus one for the newline, so every range is in plain-text coordinates.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import com.caldador.data.rhyme.RhymeMatcher
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.RhymeHighlightPalette
import java.util.Locale

object TextAnalysisHighlighter {

    private val repetitionColor = Color(0x55FF5252)
    private val weakRhymeColor = Color(0x66FF1744)
    private val assonanceColor = Color(0x5542A5F5)
    private val alliterationColor = Color(0x5526A69A)
    private val caesuraColor = Color(0xAAFB8C00)
    private val meterBreakColor = Color(0x33E53935)

    /**
     * Indexes in meterBrokenLines are zero-based positions in plain.lines(). Words whose
     * normalized form is shorter than minEnding never take part in rhyme grouping.
     */
    data class Options(
        val minEnding: Int,
        val palette: RhymeHighlightPalette,
        val rhymeHighlightEnabled: Boolean,
        val highlightRepetitions: Boolean,
        val highlightWeakRhymes: Boolean,
        val highlightAssonance: Boolean = false,
        val highlightAlliteration: Boolean = false,
        val highlightCaesura: Boolean = true,
        val meterType: MeterType = MeterType.OFF,
        val meterBrokenLines: Set<Int> = emptySet(),
        val baseColor: Color
    )

    fun overlayAnalysis(
        formatted: AnnotatedString,
        plain: String,
        options: Options
    ): AnnotatedString {
        // Empty text has nothing to analyse, so the formatted string is returned untouched.
        if (plain.isEmpty()) return formatted

        val additions = mutableListOf<Triple<Int, Int, SpanStyle>>()
        if (options.highlightRepetitions) {
            additions += repetitionRanges(plain).map { (start, end) ->
                Triple(
                    start,
                    end,
                    SpanStyle(color = options.baseColor, background = repetitionColor)
                )
            }
        }
        if (options.rhymeHighlightEnabled) {
            additions += rhymeStyles(plain, options)
        }
        if (options.highlightAssonance) {
            additions += assonanceStyles(plain, options)
        }
        if (options.highlightAlliteration) {
            additions += alliterationStyles(plain, options)
        }
        if (options.highlightCaesura) {
            additions += PoetryMarkers.caesuraRanges(plain).map { range ->
                Triple(
                    range.first,
                    range.last + 1,
                    SpanStyle(color = caesuraColor, fontWeight = FontWeight.Bold)
                )
            }
        }
        // Meter highlighting needs both an enabled meter type and at least one broken line; either
        // alone adds nothing.
        if (options.meterType.isEnabled && options.meterBrokenLines.isNotEmpty()) {
            additions += meterLineStyles(plain, options.meterBrokenLines, options.baseColor)
        }
        // When no enabled scanner found anything, formatted is returned as is, without a rebuild.
        if (additions.isEmpty()) return formatted

        val builder = AnnotatedString.Builder()
        // The text comes from plain while the span offsets come from formatted, so both strings
        // must have the same length for those spans to land on the right characters.
        builder.append(plain)
        additions.forEach { (start, end, style) ->
            builder.addStyle(style, start.coerceAtLeast(0), end.coerceAtMost(plain.length))
        }
        // Only span styles are carried over from formatted, and they are added after all analysis
        // styles.
        formatted.spanStyles.forEach { span ->
            builder.addStyle(span.item, span.start, span.end)
        }
        return builder.toAnnotatedString()
    }

    private fun meterLineStyles(
        text: String,
        broken: Set<Int>,
        baseColor: Color
    ): List<Triple<Int, Int, SpanStyle>> {
        val lines = text.lines()
        val out = mutableListOf<Triple<Int, Int, SpanStyle>>()
        var offset = 0
        // Each line index matching an entry in broken gets a whole-line background; indexes past
        // the last line are simply never matched.
        lines.forEachIndexed { index, line ->
            val start = offset
            val end = start + line.length
            if (index in broken) {
                out.add(
                    Triple(
                        start,
                        end,
                        SpanStyle(color = baseColor, background = meterBreakColor)
                    )
                )
            }
            // The + 1 steps over the newline, so for "ab\ncd" the second line starts at 3.
            offset = end + 1
        }
        return out
    }

    private fun assonanceStyles(
        plain: String,
        options: Options
    ): List<Triple<Int, Int, SpanStyle>> {
        val words = Regex("\\p{L}+").findAll(plain).map { it.value to it.range }.toList()
        if (words.size < 2) return emptyList()
        // Words are grouped by the last of these Cyrillic vowels they contain. Words with none of
        // them, such as Latin-only words, are skipped.
        val vowels = "аеиоуыэюяё"
        val byVowel = mutableMapOf<Char, MutableList<IntRange>>()
        words.forEach { (word, range) ->
            val norm = word.lowercase(Locale.ROOT)
            val vowel = norm.lastOrNull { it in vowels } ?: return@forEach
            byVowel.getOrPut(vowel) { mutableListOf() }.add(range)
        }
        // Any vowel shared by two or more words anywhere in the text marks all of those words. For
        // example, "мама" and "дача" both end their vowels with 'а'.
        return byVowel.values
            .filter { it.size >= 2 }
            .flatten()
            .map { range ->
                Triple(
                    range.first,
                    range.last + 1,
                    SpanStyle(color = options.baseColor, background = assonanceColor)
                )
            }
    }

    private fun alliterationStyles(
        plain: String,
        options: Options
    ): List<Triple<Int, Int, SpanStyle>> {
        // Unlike assonance, alliteration is judged per line, so matching initials on different
        // lines do not group together.
        val lines = plain.lines()
        val out = mutableListOf<Triple<Int, Int, SpanStyle>>()
        var offset = 0
        for (line in lines) {
            val words = Regex("\\p{L}+").findAll(line).toList()
            val byInitial = mutableMapOf<Char, MutableList<IntRange>>()
            words.forEach { match ->
                val initial = match.value.firstOrNull()?.lowercaseChar() ?: return@forEach
                if (!initial.isLetter()) return@forEach
                // Match ranges are line-local and are shifted by offset into whole-text positions.
                val globalRange = IntRange(match.range.first + offset, match.range.last + offset)
                byInitial.getOrPut(initial) { mutableListOf() }.add(globalRange)
            }
            byInitial.values
                .filter { it.size >= 2 }
                .flatten()
                .forEach { range ->
                    out.add(
                        Triple(
                            range.first,
                            range.last + 1,
                            SpanStyle(color = options.baseColor, background = alliterationColor)
                        )
                    )
                }
            offset += line.length + 1
        }
        return out
    }

    private fun repetitionRanges(text: String): List<Pair<Int, Int>> {
        val lines = text.lines()
        val normalized = mutableMapOf<String, MutableList<Pair<Int, Int>>>()
        var offset = 0
        for (line in lines) {
            val start = offset
            val end = start + line.length
            // Lines are compared after trimming, lowercasing, removing everything except letters,
            // digits and whitespace, and collapsing whitespace. As a result, "Hello, world!" and
            // "hello  world" count as the same line.
            val norm = line.trim()
                .lowercase(Locale.ROOT)
                .replace(Regex("[^\\p{L}\\d\\s]"), "")
                .replace(Regex("\\s+"), " ")
            // Normalized lines shorter than four characters, including blank lines, are never
            // treated as repetitions.
            if (norm.length >= 4) {
                normalized.getOrPut(norm) { mutableListOf() }.add(start to end)
            }
            offset = end + 1
        }
        // Only normalized lines seen at least twice are kept, and each copy yields its full
        // original-line range.
        return normalized.values
            .filter { it.size >= 2 }
            .flatten()
    }

    private fun rhymeStyles(
        plain: String,
        options: Options
    ): List<Triple<Int, Int, SpanStyle>> {
        data class WordInfo(
            val word: String,
            val range: IntRange,
            val ending: String
        )

        val palette = options.palette.colors()
        val minEnding = options.minEnding
        val words = Regex("\\p{L}+").findAll(plain).map { it.value to it.range }.toList()
        if (words.isEmpty()) return emptyList()

        val infos = words.mapNotNull { (word, range) ->
            val normalized = RhymeMatcher.normalizeWord(word)
            if (normalized.length < minEnding) return@mapNotNull null
            // Since shorter words were dropped just above, the ending is always the last minEnding
            // characters. For instance, with minEnding 3, all words whose normalized forms share
            // the final three characters form one group.
            val ending = normalized.takeLast(minEnding.coerceAtMost(normalized.length))
            WordInfo(word = word, range = range, ending = ending)
        }

        val byEnding = infos.groupBy { it.ending }
        val result = mutableListOf<Triple<Int, Int, SpanStyle>>()
        var groupIndex = 0
        // groupBy keeps first-occurrence order, so palette colors are assigned in reading order.
        // Single-word groups are skipped before groupIndex advances, so they use up no color.
        for ((_, group) in byEnding) {
            if (group.size < 2) continue
            // Colors cycle through the palette: with four colors, the fifth rhyme group reuses the
            // first.
            val colorIndex = groupIndex % palette.size
            // A pair of two distinct words sharing only the ending is shown as a weak rhyme
            val style = SpanStyle(
                color = options.baseColor,
                background = if (options.highlightWeakRhymes && group.size == 2 &&
                    group.map { RhymeMatcher.normalizeWord(it.word) }.distinct().size == 2
                ) {
                    weakRhymeColor
                } else {
                    // A pair made of the same word repeated twice, or any group of three or more
                    // words, takes its palette color even when weak-rhyme highlighting is on.
                    palette[colorIndex]
                }
            )
            group.forEach { info ->
                result += Triple(info.range.first, info.range.last + 1, style)
            }
            groupIndex++
        }
        return result
    }
}
