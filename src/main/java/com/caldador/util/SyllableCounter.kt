/*
 * Estimates syllables by counting vowels, both for one word and for an editor selection.
 */
package com.caldador.util

import androidx.compose.ui.text.TextRange

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object SyllableCounter {
    private const val VOWELS = "аеёиоуыэюяАЕЁИОУЫЭЮЯaeiouyAEIOUY"

    fun countWord(word: String): Int {
        val letters = word.filter { it.isLetter() }
        if (letters.isEmpty()) return 0
        val vowelCount = letters.count { it in VOWELS }
        // A word with letters but none of the listed vowels still counts as one syllable, so
        // "вдрг" gives 1 and "мама" gives 2.
        return vowelCount.coerceAtLeast(1)
    }

    fun countSelection(text: String, range: TextRange): Int {
        // min and max put a reversed selection in order, and clamping keeps an out-of-bounds range
        // from making substring throw.
        val start = range.min.coerceIn(0, text.length)
        val end = range.max.coerceIn(0, text.length)
        val selectedText = text.substring(start, end)
        return Regex("""\p{L}+""")
            .findAll(selectedText)
            .sumOf { countWord(it.value) }
    }
}
