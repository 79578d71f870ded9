/*
 * Renders a gutter column beside a poem editor, with one row per text line holding an optional
 * lyric line number, meter glyph and rhyme letter. The content is split into lines and run through
 * RhymeSchemeAnalyzer and, when the meter type is enabled, MeterAnalyzer. Row i reads entry i of
 * each result. Every row uses the editor's line height through gutterStyle, so rows stay level
 * with the text. The whole-poem scheme string goes in a small strip below the rows.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.caldador.domain.model.MeterType
import com.caldador.util.MeterAnalyzer
import com.caldador.util.MeterLineInfo
import com.caldador.util.RhymeSchemeAnalyzer

/**
 * A per-line metadata gutter rendered alongside the poetry editor. Shows an
 * optional line-number column, an optional meter glyph column, and an optional
 * rhyme-scheme letter column. Each row is vertically aligned 1:1 with the text
 * in the editor via a matching line-height.
 */
@Composable
fun EditorPoetryGutter(
    content: String,
    minEnding: Int,
    lineHeight: TextUnit,
    fontSize: TextUnit,
    textColor: Color,
    showLineNumbers: Boolean,
    showRhymeScheme: Boolean,
    meterType: MeterType,
    stressIndexOf: (String) -> Int?,
    modifier: Modifier = Modifier
) {
    // Results shorter than this list leave the extra rows blank, because the lookups below use
    // getOrNull.
    val lines = remember(content) { content.lines() }
    // Cached per content and minEnding, so the analysis runs again only when one of them changes.
    val scheme = remember(content, minEnding) {
        RhymeSchemeAnalyzer.analyze(content, minEnding)
    }
    val fullScheme = remember(content, minEnding) {
        RhymeSchemeAnalyzer.fullPoemScheme(content, minEnding)
    }
    // stressIndexOf is not a key here, so passing a new lookup alone reuses the cached meter
    // result.
    val meter = remember(content, meterType) {
        if (meterType.isEnabled) {
            MeterAnalyzer.analyze(content, meterType, stressIndexOf)
        } else {
            emptyList()
        }
    }

    Column(
        modifier = modifier.padding(end = 4.dp)
    ) {
        // Per-line gutter — mirrors the layout of the text content.
        var lyricNum = 0
        lines.forEachIndexed { index, line ->
            val schemeInfo = scheme.getOrNull(index)
            val meterInfo = meter.getOrNull(index)
            val isLyric = schemeInfo?.letter != null
            if (isLyric) lyricNum++

            Row {
                // Each column has a fixed width, so columns line up across rows even when their
                // cells are empty.
                if (showLineNumbers) {
                    Text(
                        text = if (isLyric) lyricNum.toString() else "",
                        style = gutterStyle(fontSize, lineHeight, textColor.copy(alpha = 0.45f)),
                        modifier = Modifier.width(22.dp),
                        textAlign = TextAlign.End
                    )
                }
                if (meterType.isEnabled) {
                    Text(
                        text = meterGlyph(meterInfo, line),
                        style = gutterStyle(fontSize, lineHeight, meterColor(meterInfo, textColor)),
                        modifier = Modifier.width(16.dp),
                        textAlign = TextAlign.Center
                    )
                }
                if (showRhymeScheme) {
                    Text(
                        text = schemeInfo?.letter?.toString() ?: "",
                        style = gutterStyle(
                            fontSize,
                            lineHeight,
                            RhymeSchemeAnalyzer.letterColor(schemeInfo?.letter).copy(alpha = 0.85f)
                        ),
                        modifier = Modifier.width(18.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // Full scheme strip below the rows, compact, so it never shifts them off their lines
        if (showRhymeScheme && fullScheme.isNotBlank()) {
            // The strip is shrunk to 0.55 of the font size and placed after every row, so it adds
            // height only below the last line.
            Text(
                text = fullScheme,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = textColor.copy(alpha = 0.6f),
                    fontSize = fontSize * 0.55f,
                    fontWeight = FontWeight.Bold
                ),
                modifier = Modifier.padding(start = 2.dp, top = 6.dp)
            )
        }
    }
}

/**
 * The font shrinks to 0.85 of the editor's, but the line height stays the same, so each row keeps
 * the editor's row height.
 */
@Composable
private fun gutterStyle(
    fontSize: TextUnit,
    lineHeight: TextUnit,
    color: Color
): TextStyle = MaterialTheme.typography.bodyLarge.copy(
    color = color,
    fontSize = fontSize * 0.85f,
    fontWeight = FontWeight.Medium,
    lineHeight = lineHeight,
    lineHeightStyle = FullLineHeight,
)

/** Every line is exactly the line height, first and last too, so gutter rows and editor lines match. */
val FullLineHeight = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None)

/**
 * A trimmed line that is empty, or starts with "//" or "[", gets no glyph whatever the analysis
 * says. For example, "  [Chorus]" trims to "[Chorus]" and shows nothing. Other lines show "·" when
 * they match the meter and "!" when they do not.
 */
private fun meterGlyph(info: MeterLineInfo?, line: String): String {
    val trimmed = line.trim()
    if (trimmed.isEmpty()) return ""
    if (trimmed.startsWith("//") || trimmed.startsWith("[")) return ""
    return when {
        info == null -> ""
        info.matchesMeter -> "·"
        else -> "!"
    }
}

/**
 * A null info gives a transparent colour. A matching line is muted to 35% alpha, and a line that
 * does not match gets a strong red.
 */
private fun meterColor(info: MeterLineInfo?, textColor: Color): Color = when {
    info == null -> Color.Transparent
    info.matchesMeter -> textColor.copy(alpha = 0.35f)
    else -> Color(0xFFE53935).copy(alpha = 0.9f)
}
