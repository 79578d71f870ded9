/*
 * Immutable snapshot of the editor's drawing-mode settings and document, from which content
 * presence is derived.
 */
package com.caldador.ui.editor

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.caldador.drawing.model.DrawingDocument
import com.caldador.drawing.model.DrawingTool
import com.caldador.drawing.model.InkStroke

data class EditorDrawingState(
    val modeEnabled: Boolean = false,
    val document: DrawingDocument = DrawingDocument(),
    val tool: DrawingTool = DrawingTool.PEN,
    val colorArgb: Long = Color.Black.toArgb().toLong(),
    val strokeWidth: Float = 5f,
    val autoStraighten: Boolean = true,
    val autoEnhance: Boolean = true,
    val previewStroke: InkStroke? = null,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val inkReady: Boolean? = null
) {
    /**
     * Only committed strokes or placed words count, so a previewStroke alone leaves this false.
     */
    val hasContent: Boolean
        get() = document.strokes.isNotEmpty() || document.placedWords.isNotEmpty()
}
