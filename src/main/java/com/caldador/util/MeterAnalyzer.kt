/*
 * Checks each line of a text against a meter. Words become per-vowel stressed or unstressed flags,
 * which are compared foot by foot with the meter's pattern. The caller supplies stressIndexOf,
 * which maps a lowercase word to the character index of its stressed letter, or returns null. Both
 * analyze and countSyllablesInLine go through lineStressPattern and wordStressPattern.
 */
package com.caldador.util

import com.caldador.domain.model.MeterType

object MeterAnalyzer {
    private val VOWELS = setOf('а', 'е', 'и', 'о', 'у', 'ы', 'э', 'ю', 'я', 'ё')

    fun analyze(
        content: String,
        meter: MeterType,
        stressIndexOf: (String) -> Int?,
    ): List<MeterLineInfo> {
        if (!meter.isEnabled) return emptyList()

        return content.lines().mapIndexed { index, line ->
            val trimmed = line.trim()
            // Blank, label and // comment lines count as matching with zero syllables, so they are
            // never flagged. They still take an index, which keeps lineIndex aligned with
            // content.lines().
            if (trimmed.isEmpty() || VerseLabeler.isLabelLine(trimmed) || trimmed.startsWith("//")) {
                return@mapIndexed MeterLineInfo(index, matchesMeter = true, syllableCount = 0)
            }

            val pattern = lineStressPattern(trimmed, stressIndexOf)
            val matches = fitsMeter(pattern, meter)
            MeterLineInfo(index, matchesMeter = matches, syllableCount = pattern.size)
        }
    }

    private fun lineStressPattern(line: String, stressIndexOf: (String) -> Int?): List<Boolean> {
        val wordRegex = Regex("\\p{L}+")
        val result = mutableListOf<Boolean>()
        wordRegex.findAll(line).forEach { wordMatch ->
            result += wordStressPattern(wordMatch.value, stressIndexOf)
        }
        return result
    }

    private fun wordStressPattern(word: String, stressIndexOf: (String) -> Int?): List<Boolean> {
        val lower = word.lowercase()
        val vowelIndices = lower.indices.filter { lower[it] in VOWELS }
        if (vowelIndices.isEmpty()) return emptyList()

        // The index is clamped into the word, and null falls back to the last vowel. A clamped
        // index that lands on a consonant marks no syllable stressed. For "мама" with null, the
        // vowels sit at 1 and 3, giving [false, true].
        val stressCharIndex = stressIndexOf(lower)?.coerceIn(lower.indices)
            ?: vowelIndices.last()

        return vowelIndices.map { it == stressCharIndex }
    }

    private fun fitsMeter(stresses: List<Boolean>, meter: MeterType): Boolean {
        // A line too short for one foot passes only when it has no syllables at all.
        if (stresses.size < meter.footSize) return stresses.isEmpty()

        val expected = meter.pattern
        var errors = 0
        var feet = 0
        var offset = 0
        // Only whole feet are compared, and a trailing partial foot is ignored. With a 2-long
        // pattern and 9 syllables, 4 feet cover 8 syllables: 2 mismatches (0.25) pass the 0.35
        // limit, while 3 (0.375) fail.
        while (offset + expected.size <= stresses.size) {
            feet++
            for (j in expected.indices) {
                if (stresses[offset + j] != expected[j]) errors++
            }
            offset += expected.size
        }
        if (feet == 0) return true
        val comparedSyllables = expected.size * feet
        return errors.toFloat() / comparedSyllables <= 0.35f
    }

    fun countSyllablesInLine(line: String, stressIndexOf: (String) -> Int?): Int {
        return lineStressPattern(line.trim(), stressIndexOf).size
    }
}
