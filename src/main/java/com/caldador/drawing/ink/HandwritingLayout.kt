/*
 * Keeps one text cursor that placeWord and reset share. Each placeWord call estimates the word's
 * width from its trimmed length and moves the cursor to a new line first if that width would pass
 * the margin. It then records the current position in a PlacedWord and moves the cursor past the
 * word plus the gap.
 */
package com.caldador.drawing.ink

import com.caldador.drawing.model.InkPoint
import com.caldador.drawing.model.InkStroke
import com.caldador.drawing.model.PlacedWord

/**
 * Lays out recognized words left to right as print-like text,
 * wrapping to the next line when a word would cross the right margin.
 */
class HandwritingLayout(
    private val marginX: Float = 24f,
    private val lineHeight: Float = 28f,
    private val wordGap: Float = 10f,
    private val printFontSizePx: Float = 18f,
    private val canvasWidth: Float,
) {
    private var cursorX = marginX
    /**
     * The first baseline sits one line height below the top margin, so with the defaults text
     * starts at y = 24 + 28 = 52.
     */
    private var cursorY = marginX + lineHeight

    fun placeWord(text: String, sourceStrokes: List<InkStroke>): PlacedWord {
        val clean = text.trim()
        // Each character counts as 0.55 of the font size, so with 18 px a five-letter word is 5 *
        // 18 * 0.55 = 49.5 px wide.
        val approxWidth = clean.length * printFontSizePx * 0.55f
        if (cursorX + approxWidth > canvasWidth - marginX) {
            cursorX = marginX
            cursorY += lineHeight
        }
        strokeAnchor(sourceStrokes)
        val placed = PlacedWord(
            text = clean,
            x = cursorX,
            y = cursorY,
            fontSizePx = printFontSizePx,
        )
        cursorX += approxWidth + wordGap
        return placed
    }

    fun reset() {
        cursorX = marginX
        cursorY = marginX + lineHeight
    }

    private fun strokeAnchor(strokes: List<InkStroke>): InkPoint? {
        val points = strokes.flatMap { it.points }
        if (points.isEmpty()) return null
        val minY = points.minOf { it.y }
        val avgX = points.map { it.x }.average().toFloat()
        return InkPoint(avgX, minY, 0L)
    }
}
