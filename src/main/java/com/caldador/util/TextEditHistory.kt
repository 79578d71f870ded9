/*
 * Keeps bounded undo and redo stacks of snapshots holding text, spans and selection. Callers push
 * the state from before each edit. For undo or redo they pass in the current state and get back
 * the one to restore. Restoring inside applying keeps the resulting edit from being pushed.
 */
package com.caldador.util

import androidx.compose.ui.text.TextRange

class TextEditHistory(
    private val maxSize: Int = 50,
) {
    data class Snapshot(
        val text: String,
        val spans: List<RichTextSpan>,
        val selection: TextRange,
    )

    private val undoStack = ArrayDeque<Snapshot>()
    private val redoStack = ArrayDeque<Snapshot>()

    var isApplying: Boolean = false
        private set

    fun clear() {
        undoStack.clear()
        redoStack.clear()
    }

    fun push(before: Snapshot) {
        if (isApplying) return
        // Two identical snapshots in a row are stored only once.
        if (undoStack.lastOrNull() == before) return
        undoStack.addLast(before)
        while (undoStack.size > maxSize) {
            undoStack.removeFirst()
        }
        // A new edit drops every snapshot that could be redone.
        redoStack.clear()
    }

    fun canUndo(): Boolean = undoStack.isNotEmpty()

    fun canRedo(): Boolean = redoStack.isNotEmpty()

    fun undo(current: Snapshot): Snapshot? {
        if (undoStack.isEmpty()) return null
        redoStack.addLast(current)
        return undoStack.removeLast()
    }

    fun redo(current: Snapshot): Snapshot? {
        if (redoStack.isEmpty()) return null
        undoStack.addLast(current)
        return redoStack.removeLast()
    }

    fun applying(block: () -> Unit) {
        isApplying = true
        try {
            block()
        } finally {
            // finally resets the flag even when block throws.
            isApplying = false
        }
    }
}
