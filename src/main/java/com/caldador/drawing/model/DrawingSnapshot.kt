/*
 * Pairs strokes with placed words and, unlike DrawingDocument, carries no background color and no
 * defaults.
 */
package com.caldador.drawing.model

data class DrawingSnapshot(
    val strokes: List<InkStroke>,
    val placedWords: List<PlacedWord>,
)
