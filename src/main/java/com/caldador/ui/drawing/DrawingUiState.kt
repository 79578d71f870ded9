/*
 * Holds one immutable snapshot of the drawing screen: the note's document, the current tool and
 * brush, auto options, ink recognition status, undo/redo availability and canvas width.
 */
package com.caldador.ui.drawing

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.caldador.drawing.model.DrawingDocument
import com.caldador.drawing.model.DrawingTool

/**
 * The defaults describe a fresh screen: pen tool, black stored as its ARGB Int widened to Long, a
 * 4 stroke width, both auto options on, and ink readiness still unknown.
 */
data class DrawingUiState(
    val noteId: Long = 0L,
    val document: DrawingDocument = DrawingDocument(),
    val tool: DrawingTool = DrawingTool.PEN,
    val colorArgb: Long = Color.Black.toArgb().toLong(),
    val strokeWidth: Float = 4f,
    val autoStraighten: Boolean = true,
    val autoEnhance: Boolean = true,
    /** Whether ink recognition is ready; null while not yet known. */
    val inkReady: Boolean? = null,
    /** Ink recognition status text. Empty when there's nothing to show. */
    val inkStatus: String = "",
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    /** Current canvas width in px. */
    val canvasWidthPx: Float = 1080f,
)
