/*
 * Turns a press-and-drag over editor text into a selection that grows one word at a time. The
 * gesture loop uses wordRangeAt, which maps a pointer position to a word through the text layout
 * and rejects points outside the glyph box. Once movement passes the touch slop, the loop reports
 * the anchor word, then the anchor joined with the current word on every move.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import com.caldador.util.findWordRangeAtOffset
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Sideways tolerance in pixels around the hit glyph's box. The vertical tolerance below is wider.
 */
private const val DRAG_HIT_PAD_PX = 3f
private const val DRAG_VERTICAL_PAD_PX = 6f

/**
 * Word drag-select for editor fields. A press on a word that moves past the touch slop selects
 * that word, then extends the selection word by word while dragging; [onWordDragEnd] is called
 * when the pointer is released after a drag.
 */
fun Modifier.editorWordDragSelect(
    enabled: Boolean,
    text: String,
    textLayout: () -> TextLayoutResult?,
    onWordSelection: (TextRange) -> Unit,
    onWordDragEnd: () -> Unit,
): Modifier {
    if (!enabled) return this
    // Keying on text restarts the handler whenever the text changes, so the loop never reads a
    // stale string.
    return pointerInput(text) {
        awaitEachGesture {
            // requireUnconsumed = false lets a press that was already consumed still start a word
            // drag.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Main)
            val layout = textLayout() ?: return@awaitEachGesture
            // A press that lands off any word ends this gesture unhandled.
            val anchorWord = wordRangeAt(layout, text, down.position) ?: return@awaitEachGesture

            var dragging = false
            val touchSlop = viewConfiguration.touchSlop
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Main)
                val change = event.changes.find { it.id == down.id }
                if (change == null || !change.pressed) break

                if (!dragging) {
                    val moved = (change.position - down.position).let { hypot(it.x, it.y) }
                    // With a slop of 8 px, a move of (6, 6) gives about 8.49, which starts the
                    // drag.
                    if (moved > touchSlop) {
                        dragging = true
                        onWordSelection(anchorWord)
                    }
                }
                if (dragging) {
                    change.consume()
                    // Over whitespace or padding, the current word falls back to the anchor, so
                    // only the anchor stays selected.
                    val currentWord = wordRangeAt(layout, text, change.position) ?: anchorWord
                    // The union works in both directions: an anchor of 10..15 with a current word
                    // of 2..6 gives 2..15.
                    onWordSelection(
                        TextRange(
                            min(anchorWord.min, currentWord.min),
                            max(anchorWord.max, currentWord.max),
                        ),
                    )
                }
            }
            // A tap that never passed the slop reports nothing.
            if (dragging) onWordDragEnd()
        }
    }
}

private fun wordRangeAt(layout: TextLayoutResult, text: String, pos: Offset): TextRange? {
    if (text.isEmpty()) return null
    val offset = layout.getOffsetForPosition(pos).coerceIn(0, text.length)
    val word = findWordRangeAtOffset(text, offset) ?: return null
    val hitOffset =
        when {
            // On a word character, that glyph is tested. Otherwise, for example just past a word's
            // end, the word's last character is tested.
            offset < text.length && isWordChar(text[offset]) -> offset
            word.max > word.min -> word.max - 1
            else -> return null
        }
    // Only accept the word when the pointer lies within the glyph box, plus a small padding.
    val box = layout.getBoundingBox(hitOffset.coerceIn(0, text.lastIndex.coerceAtLeast(0)))
    // The pointer must fall inside the glyph box widened by 3 px sideways and 6 px vertically.
    if (pos.x < box.left - DRAG_HIT_PAD_PX || pos.x > box.right + DRAG_HIT_PAD_PX) return null
    if (pos.y < box.top - DRAG_VERTICAL_PAD_PX || pos.y > box.bottom + DRAG_VERTICAL_PAD_PX) {
        return null
    }
    return word
}

/**
 * Only chooses which glyph gets hit-tested. Word bounds come from findWordRangeAtOffset.
 */
private fun isWordChar(c: Char): Boolean = c.isLetterOrDigit() || c == '-' || c == '\''
