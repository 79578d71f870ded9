/*
 * Holds a drawing's ink strokes, placed text and ARGB background color, which defaults to opaque
 * white.
 */
package com.caldador.drawing.model

data class DrawingDocument(
    val strokes: List<InkStroke> = emptyList(),
    val placedWords: List<PlacedWord> = emptyList(),
    val backgroundArgb: Long = 0xFFFFFFFF,
)
