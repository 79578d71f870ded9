/*
 * Groups undo history by word. Before each edit, onBeforeTextChange stores a snapshot of the
 * pre-edit state, keyed by the start of the word under the cursor, or -1 when there is none. The
 * snapshot is kept while edits stay in the same word, so it holds the state before the word's
 * first keystroke. After an edit, shouldCommitAfterChange decides whether the group closes.
 * takeOpenSnapshot hands the snapshot out and resets both fields.
 */
package com.caldador.util

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Группировка Undo на уровне слова: несколько правок одного слова — одна запись;
 * пробел, перевод строки или переход к другому слову закрывают запись.
 */
class WordUndoCoalescer {
    /**
     * Null means no group is open.
     */
    private var openSnapshot: TextEditHistory.Snapshot? = null
    /**
     * Word-start key of the open group; -1 stands for "no word under the cursor".
     */
    private var openWordStart: Int? = null

    fun clear() {
        openSnapshot = null
        openWordStart = null
    }

    fun onBeforeTextChange(previous: TextFieldValue, spans: List<RichTextSpan>) {
        val wordStart = wordStartAt(previous.text, previous.selection.start)
        val key = wordStart ?: -1
        // The first edit of a group records the state before it.
        if (openSnapshot == null) {
            openSnapshot = TextEditHistory.Snapshot(
                text = previous.text,
                spans = spans,
                selection = previous.selection,
            )
            openWordStart = key
            return
        }
        // When the cursor moves to another word, the old snapshot is replaced, not handed out.
        if (openWordStart != key) {
            openSnapshot = TextEditHistory.Snapshot(
                text = previous.text,
                spans = spans,
                selection = previous.selection,
            )
            openWordStart = key
        }
    }

    /**
     * Clears both fields, so the next onBeforeTextChange starts a new group.
     */
    fun takeOpenSnapshot(): TextEditHistory.Snapshot? {
        val snap = openSnapshot
        openSnapshot = null
        openWordStart = null
        return snap
    }

    fun hasOpenSnapshot(): Boolean = openSnapshot != null

    /**
     * Closes the group when the cursor's word start changes, for example moving from "cat" to
     * "dog" in "cat dog" (0 to 4). It also closes when more than one character is removed or
     * inserted, when a whitespace character is typed or deleted, or when the edit falls outside
     * the previous word (typing right at its end still extends it).
     */
    fun shouldCommitAfterChange(
        previous: TextFieldValue,
        updated: TextFieldValue,
    ): Boolean {
        val prevWordStart = wordStartAt(previous.text, previous.selection.start)
        val newWordStart = wordStartAt(updated.text, updated.selection.start)
        if (prevWordStart != newWordStart) return true

        val (changeStart, removed, inserted) = RichTextEngine.findEditRange(
            previous.text,
            updated.text,
        )
        // Pastes and multi-character deletions always form their own step.
        if (removed > 1 || inserted > 1) return true

        if (inserted == 1) {
            val ch = updated.text.getOrNull(changeStart)
            if (ch == ' ' || ch == '\n' || ch == '\t') return true
        }
        if (removed == 1) {
            val ch = previous.text.getOrNull(changeStart)
            if (ch == ' ' || ch == '\n' || ch == '\t') return true
        }

        // With no word under the previous cursor, wordStart is Int.MAX_VALUE, so any change
        // position is below it and the group closes.
        val wordStart = prevWordStart ?: Int.MAX_VALUE
        if (changeStart < wordStart ||
            changeStart > (prevWordStart ?: -1) + wordLength(previous.text, prevWordStart)
        ) return true

        return false
    }

    /**
     * Returns 0 for a missing or negative start, or when no valid word is found there.
     */
    private fun wordLength(text: String, start: Int?): Int {
        if (start == null || start < 0) return 0
        val range = findWordRangeAtOffset(text, start, minLength = 1) ?: return 0
        return range.max - range.min
    }

    private fun wordStartAt(text: String, offset: Int): Int? {
        // The offset is clamped because a selection can point past the end of shorter text.
        // A word being typed counts from its first letter.
        val range = findWordRangeAtOffset(text, offset.coerceIn(0, text.length), minLength = 1) ?: return null
        return range.min
    }
}
