/*
 * Assigns rhyme-scheme letters to lines of text by keying each eligible line on the ending of its
 * last word, so lines with the same key share a letter. analyze does the core work, and the other
 * public methods build on its result: fullPoemScheme runs it once per blank-line-separated stanza,
 * detectPattern compares its first letters against fixed quatrain patterns, and letterColor maps a
 * letter to a display color. No state survives between calls, and lettering restarts at 'A' on
 * every analyze call.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import com.caldador.data.rhyme.RhymeMatcher

object RhymeSchemeAnalyzer {
    private val letterColors = listOf(
        Color(0xFF1E88E5),
        Color(0xFFE53935),
        Color(0xFF43A047),
        Color(0xFF8E24AA),
        Color(0xFFFB8C00),
        Color(0xFF00897B),
    )

    fun analyze(content: String, minEnding: Int): List<LineSchemeInfo> {
        val lines = content.lines()
        // Blank lines, label lines, comment lines and lines starting with "[" get a null key and
        // therefore no letter; any other line is keyed by its last word's ending, which can also
        // be null.
        val keys = lines.map { raw ->
            val line = raw.trim()
            if (line.isEmpty() ||
                VerseLabeler.isLabelLine(line) ||
                PoetryMarkers.isCommentLine(line) ||
                line.startsWith("[")
            ) {
                null
            } else {
                lastWordEnding(line, minEnding)
            }
        }

        val letterByKey = mutableMapOf<String, Char>()
        var nextLetter = 'A'
        val lineLetters = keys.map { key ->
            if (key == null) return@map null
            // The first time a key appears it takes the next free letter, so keys
            // "ay","ow","ay","ow" give A,B,A,B; after 'Z' lettering wraps to 'A', so past 26
            // distinct endings two keys can share a letter.
            letterByKey.getOrPut(key) {
                val assigned = nextLetter
                nextLetter = if (nextLetter < 'Z') nextLetter + 1 else 'A'
                assigned
            }
        }

        // The result has exactly one entry per input line, in the same order as content.lines(),
        // so callers can index it by line number.
        return lines.indices.map { i ->
            LineSchemeInfo(
                i,
                lineLetters.getOrNull(i),
                keys.getOrNull(i),
            )
        }
    }

    fun letterColor(letter: Char?): Color {
        if (letter == null) return Color.Transparent
        // Letters outside A to Z clamp to the range ends, and the index then cycles through the
        // six colors, so 'H' gives 7 % 6 = 1, the second color.
        val index = (letter - 'A').coerceIn(0, 25)
        return letterColors[index % letterColors.size]
    }

    /** Схема рифм по всей песне (строфы через пустую строку). */
    fun fullPoemScheme(content: String, minEnding: Int): String {
        // Stanzas are separated by a blank or whitespace-only line, and a stanza with no content
        // line is dropped.
        val stanzas = content.split(Regex("\n\\s*\n"))
            .map { it.trim() }
            .filter { stanza ->
                stanza.lines().any {
                    val line = it.trim()
                    line.isNotEmpty() &&
                        !VerseLabeler.isLabelLine(line) &&
                        !line.startsWith("//") &&
                        !line.startsWith("[")
                }
            }
        // When no stanza survives, the whole text is lettered as a single stanza.
        if (stanzas.isEmpty()) {
            return analyze(content, minEnding).mapNotNull { it.letter }.joinToString("")
        }
        // Each stanza is lettered separately and therefore starts again at 'A'; stanzas are joined
        // by two spaces, as in "ABAB  AABB".
        return stanzas.joinToString("  ") { stanza ->
            analyze(stanza, minEnding).mapNotNull { it.letter }.joinToString("")
        }
    }

    fun detectPattern(content: String, minEnding: Int): String? {
        val letters = analyze(content, minEnding).mapNotNull { it.letter }
        // Only the first four letters decide the result, because matchesPattern checks just
        // pattern.indices, and AABB is tested before ABAB and ABCB.
        if (letters.size < 4) return null
        val sample = letters.take(8)
        return when {
            matchesPattern(sample, "AABB") -> "AABB"
            matchesPattern(sample, "ABAB") -> "ABAB"
            matchesPattern(sample, "ABCB") -> "ABCB"
            else -> null
        }
    }

    private fun matchesPattern(letters: List<Char>, pattern: String): Boolean {
        if (letters.size < pattern.length) return false
        return pattern.indices.all { letters[it] == pattern[it] }
    }

    private fun lastWordEnding(line: String, minEnding: Int): String? {
        // This takes the last run of letters, ignoring punctuation and digits, so "Hello, world!"
        // gives "world"; a line with no letters gets no key.
        val word = Regex("""\p{L}+""").findAll(line).lastOrNull()?.value ?: return null
        val normalized = RhymeMatcher.normalizeWord(word)
        // A normalized word shorter than minEnding gets no key and never rhymes; otherwise the key
        // is its last minEnding characters, so with minEnding 3 a five-letter word keeps its final
        // three.
        if (normalized.length < minEnding) return null
        return normalized.takeLast(minEnding.coerceAtMost(normalized.length))
    }
}
