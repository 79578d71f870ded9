/*
 * Builds the editor's TextFieldValue in two stages. Rich-text spans are rendered over the plain
 * text first. Analysis highlights are overlaid only when the text is non-empty and at least one
 * highlight or the meter is enabled. Finally, the selection is clamped to the bounds of the
 * resulting text.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.TextUnit
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.RhymeHighlightPalette

/**
 * Общая сборка [TextFieldValue] с подсветкой рифм и цветами фраз.
 */
object EditorDisplayText {

    fun toTextFieldValue(
        plain: String,
        spans: List<RichTextSpan>,
        selection: TextRange,
        baseColor: Color,
        baseFontFamily: FontFamily,
        fontSize: TextUnit,
        rhymeHighlightEnabled: Boolean,
        rhymeMinEnding: Int,
        rhymePalette: RhymeHighlightPalette = RhymeHighlightPalette.CLASSIC,
        highlightRepetitions: Boolean = false,
        highlightWeakRhymes: Boolean = false,
        highlightAssonance: Boolean = false,
        highlightAlliteration: Boolean = false,
        meterType: MeterType = MeterType.OFF,
        meterBrokenLines: Set<Int> = emptySet()
    ): TextFieldValue {
        val formatted = RichTextEngine.toDisplayText(
            plain, spans,
            baseColor = baseColor,
            baseFontFamily = baseFontFamily,
            fontSize = fontSize
        )
        // The options are built every time but are used only when the overlay branch below runs.
        val opts = TextAnalysisHighlighter.Options(
            minEnding = rhymeMinEnding,
            palette = rhymePalette,
            rhymeHighlightEnabled = rhymeHighlightEnabled,
            highlightRepetitions = highlightRepetitions,
            highlightWeakRhymes = highlightWeakRhymes,
            highlightAssonance = highlightAssonance,
            highlightAlliteration = highlightAlliteration,
            meterType = meterType,
            meterBrokenLines = meterBrokenLines,
            baseColor = baseColor
        )
        // A meter type that is enabled counts as a highlight, so meter marking alone triggers the
        // overlay.
        val display = if (plain.isNotEmpty() &&
            (rhymeHighlightEnabled || highlightRepetitions || highlightWeakRhymes ||
                highlightAssonance || highlightAlliteration || meterType.isEnabled)
        ) {
            RhymeHighlighter.overlayOn(formatted, plain, opts)
        } else {
            formatted
        }
        val len = display.length
        // Clamping keeps the selection valid against this text. With length 10, a selection of (4,
        // 15) becomes (4, 10). A reversed selection such as (7, 3) keeps its direction.
        val s = selection.start.coerceIn(0, len)
        val e = selection.end.coerceIn(0, len)
        return TextFieldValue(display, TextRange(s, e))
    }
}
