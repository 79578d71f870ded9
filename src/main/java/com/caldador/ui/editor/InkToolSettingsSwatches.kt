/*
 * Draws the InkPalette colors as tappable circular swatches in a wrapping row, and reports the
 * ARGB value of a tapped swatch. ColorPalette builds an InkToolSettingsSwatches that holds the
 * selected color and the callback. It then calls that object's FlowRowScope extension invoke
 * inside FlowRow, so each swatch becomes a child of the row.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.caldador.drawing.InkPalette

@OptIn(ExperimentalLayoutApi::class)
private class InkToolSettingsSwatches(
    private val colorArgb: Long,
    private val onColor: (Long) -> Unit,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // Selection is an exact Long comparison, so a selected value missing from the palette
        // highlights no swatch.
        InkPalette.colors.forEach { argb ->
            val selected = colorArgb == argb
            // The white swatch keeps the plain outline color, selected or not.
            val borderColor = when {
                // This check comes first, so white never gets the primary color, though a selected
                // white swatch still gets the 3dp width.
                argb == 0xFFFFFFFFL -> MaterialTheme.colorScheme.outline
                selected -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
            }
            val borderWidth = if (selected) 3.dp else 1.dp
            // Clipping before clickable keeps the press indication inside the circle.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Color(argb.toInt()), CircleShape)
                    .border(borderWidth, borderColor, CircleShape)
                    .clickable { onColor(argb) },
            )
        }
    }
}

/** The ink palette as a wrapping row of swatches. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColorPalette(selectedColor: Long, onColorSelected: (Long) -> Unit, modifier: Modifier = Modifier) {
    // A new holder is built on each recomposition; it only captures the current arguments.
    val swatches = InkToolSettingsSwatches(selectedColor, onColorSelected)
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // with brings the holder into scope, so its extension invoke runs with the row's
        // FlowRowScope as receiver.
        with(swatches) { invoke() }
    }
}
