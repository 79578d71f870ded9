package com.caldador.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern

private val stepCellWidth: Dp = 50.dp
private val stepCellHeight: Dp = 34.dp

@Composable
private fun DrumLaneRow(
    pad: DrumPad,
    color: Color,
    label: String,
    pattern: DrumPattern,
    stepCount: Int,
    currentStep: Int,
    laneVolumePercent: Int,
    onToggleStep: (DrumPad, Int) -> Unit,
    onPreviewPad: (DrumPad) -> Unit,
    onLaneVolumeChange: (DrumPad, Int) -> Unit,
    onDeleteLane: (DrumPad) -> Unit,
    onBeginVolumeHold: (DrumPad, Int, Color) -> Unit,
    onVolumeHoldChange: (DrumPad, Float) -> Unit,
    onEndVolumeHold: (DrumPad) -> Unit,
    stepScroll: ScrollState,
) {
    // The label and the step cells share one row with the lane's stepScroll, so the label scrolls
    // with the cells. Passing one ScrollState to every lane keeps their steps lined up column by
    // column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(stepScroll),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DrumLaneLabel(
            pad = pad,
            color = color,
            label = label,
            volumePercent = laneVolumePercent,
            onPreviewPad = onPreviewPad,
            onLaneVolumeChange = onLaneVolumeChange,
            onDeleteLane = onDeleteLane,
            onBeginVolumeHold = onBeginVolumeHold,
            onVolumeHoldChange = onVolumeHoldChange,
            onEndVolumeHold = onEndVolumeHold,
        )

        // Cells are numbered 0 until stepCount. If currentStep falls outside that range, no cell
        // gets the playhead border. A stepCount of zero leaves only the label.
        repeat(stepCount) { step ->
            val on = pattern.isOn(pad, step)
            val isPlayhead = step == currentStep
            val shape = RoundedCornerShape(6.dp)
            Box(
                modifier = Modifier
                    .size(stepCellWidth, stepCellHeight)
                    .clip(shape)
                    .background(
                        if (on) {
                            color
                        } else {
                            // Off cells use a translucent surface variant, so they stay visible
                            // but clearly differ from the lane colour of on cells.
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                        },
                    )
                    .then(
                        if (isPlayhead) {
                            // The playhead is drawn as a white outline on top of the fill, so a
                            // step under the playhead still shows whether it is on or off.
                            Modifier.border(2.dp, Color.White, shape)
                        } else {
                            Modifier
                        },
                    )
                    .clickable { onToggleStep(pad, step) },
            )
        }
    }
}
