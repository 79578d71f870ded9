/*
 * Draws a narrow gutter of rhyme letters beside the editor text, one row per entry returned by
 * RhymeSchemeAnalyzer.analyze, with each letter tinted by its letterColor. A detected pattern
 * label, if any, follows below the rows. Both analyses are cached per content and minEnding.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.caldador.util.RhymeSchemeAnalyzer

@Composable
fun EditorRhymeSchemeGutter(
    content: String,
    minEnding: Int,
    lineHeight: TextUnit,
    fontSize: TextUnit,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    // Keyed on content and minEnding only, so changes to font size, line height or colors reuse
    // the cached analysis instead of rerunning it.
    val scheme = remember(content, minEnding) {
        RhymeSchemeAnalyzer.analyze(content, minEnding)
    }
    // Uses the same keys as scheme, so the label and the letters always come from the same text.
    val pattern = remember(content, minEnding) {
        RhymeSchemeAnalyzer.detectPattern(content, minEnding)
    }

    Column(
        modifier = modifier
            .width(28.dp)
            .padding(end = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows stack from the top in scheme order, each at the caller's lineHeight.
        scheme.forEach { info ->
            val letter = info.letter
            Text(
                text = letter?.toString() ?: "",
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = if (letter != null)
                        RhymeSchemeAnalyzer.letterColor(letter).copy(alpha = 0.85f)
                    else
                        Color.Transparent,
                    fontSize = fontSize,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = lineHeight,
                ),
            )
        }

        // Pattern label below the rows, so the letters stay level with their text lines.
        if (pattern != null) {
            Text(
                text = pattern,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = textColor.copy(alpha = 0.55f),
                    fontSize = fontSize * 0.65f,
                    fontWeight = FontWeight.Bold,
                ),
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
