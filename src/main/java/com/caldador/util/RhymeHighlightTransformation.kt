package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.TextUnit

/**
 * Подсветка рифм через VisualTransformation (синхронно с вводом).
 * Использует [EditorVisualTransformation].
 */
class RhymeHighlightTransformation(
    minEnding: Int,
    baseColor: Color,
    baseFontFamily: FontFamily = FontFamily.Default,
    fontSize: TextUnit = TextUnit.Unspecified,
) : VisualTransformation {
    /**
     * Rhyme highlighting is always on with no format spans; only minEnding, colours and font
     * reach the delegate.
     */
    private val delegate =
        EditorVisualTransformation(
            minEnding = minEnding,
            baseColor = baseColor,
            rhymeHighlightEnabled = true,
            formatSpans = emptyList(),
            baseFontFamily = baseFontFamily,
            fontSize = fontSize,
        )

    /**
     * Filtering is passed through unchanged, so offset mapping comes from the delegate.
     */
    override fun filter(text: AnnotatedString): TransformedText = delegate.filter(text)
}
