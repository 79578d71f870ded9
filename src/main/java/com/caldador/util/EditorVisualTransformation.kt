/*
 * A Compose visual transformation that renders the raw field text with rich-text spans and, when
 * enabled, adds rhyme highlighting in the classic palette with the repetition and weak-rhyme
 * layers off. It uses an identity offset mapping, which depends on the display text keeping the
 * raw text's length.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.TextUnit
import com.caldador.domain.model.RhymeHighlightPalette

class EditorVisualTransformation(
    private val minEnding: Int,
    private val baseColor: Color,
    private val rhymeHighlightEnabled: Boolean,
    private val formatSpans: List<RichTextSpan>,
    private val baseFontFamily: FontFamily,
    private val fontSize: TextUnit
) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val rawText = text.text
        val displayText = try {
            // Both branches pass the same colour, font family and size. The first passes an empty
            // span list when there are no spans and no explicit size.
            val base = if (formatSpans.isEmpty() && fontSize == TextUnit.Unspecified) {
                RichTextEngine.toDisplayText(rawText, emptyList(), baseColor, baseFontFamily, fontSize)
            } else {
                RichTextEngine.toDisplayText(rawText, formatSpans, baseColor, baseFontFamily, fontSize)
            }
            if (rhymeHighlightEnabled) {
                RhymeHighlighter.overlayOn(
                    base, rawText,
                    TextAnalysisHighlighter.Options(
                        minEnding = minEnding,
                        palette = RhymeHighlightPalette.CLASSIC,
                        rhymeHighlightEnabled = true,
                        highlightRepetitions = false,
                        highlightWeakRhymes = false,
                        baseColor = baseColor
                    )
                )
            } else base
        } catch (_: Throwable) {
            // Any failure while formatting or highlighting falls back to the unstyled raw text, so
            // the field still shows its content.
            AnnotatedString(rawText)
        }
        return TransformedText(displayText, OffsetMapping.Identity)
    }
}
