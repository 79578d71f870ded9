/*
 * Computes the word, line and verse counts for TextStats.
 */
package com.caldador.util

import kotlin.ranges.coerceAtLeast

object TextStatsCalculator {
    fun calculate(text: String): TextStats {
        val lines = text.lineSequence().toList()
        val words = Regex("""\p{L}+""").findAll(text).count()
        // Non-blank text counts as at least one verse even when VerseLabeler finds no sections.
        val verses = VerseLabeler.countSections(text).coerceAtLeast(if (text.isBlank()) 0 else 1)
        return TextStats(
            words = words,
            lines = if (text.isEmpty()) 0 else lines.count(),
            verses = verses,
        )
    }
}
