/*
 * Filters note text line by line for plain-text export, through exportBody.
 */
package com.caldador.util

import com.caldador.domain.model.Note

object PlainTextCleaner {
    private val BRACKET_LABEL = Regex("""^\[.+\]$""")

    /** Удаляет пустые строки, строки-метки, комментарии // и строки вида [Куплет 1]. */
    fun clean(content: String): String =
        content.lineSequence()
            .map { it.trimEnd() }
            .filter { line ->
                val t = line.trim()
                // Kept lines keep their leading indentation, since the map step trimmed only line
                // ends.
                t.isNotEmpty() &&
                    !VerseLabeler.isLabelLine(t) &&
                    !PoetryMarkers.isCommentLine(t) &&
                    !BRACKET_LABEL.matches(t)
            }
            .joinToString("\n")
            .trim()

    fun exportBody(note: Note): String = clean(note.content)
}
