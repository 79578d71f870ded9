package com.caldador.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldador.domain.model.DrumPad

private val laneLabelWidth = 64.dp

// A lane's name box: tap previews the pad, double-tap toggles the delete button on custom
// lanes, and a press-and-drag gesture adjusts the lane volume.
@Composable
private fun DrumLaneLabel(
    pad: DrumPad,
    color: Color,
    label: String,
    laneVolumePercent: Int,
    onPreviewPad: (DrumPad) -> Unit,
    onLaneVolumeChange: (DrumPad, Int) -> Unit,
    onDeleteLane: (DrumPad) -> Unit,
    onBeginVolumeHold: (DrumPad, Int, Color) -> Unit,
    onVolumeHoldChange: (DrumPad, Float) -> Unit,
    onEndVolumeHold: (DrumPad) -> Unit,
) {
    // Keyed on the committed percent so a new value from outside resets the local drag value
    // instead of keeping a stale one.
    var dragVolume by remember(laneVolumePercent) {
        mutableFloatStateOf(laneVolumePercent.toFloat())
    }
    // Not keyed on pad, so the toggle survives recomposition but is local to this label.
    var showDelete by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.width(laneLabelWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(color.copy(alpha = 0.35f))
                .pointerInput(pad) {
                    detectTapGestures(
                        onDoubleTap = {
                            if (pad.isCustom) {
                                // Double-tap on a built-in lane does nothing, so the delete button
                                // can never show for one.
                                showDelete = !showDelete
                            }
                        },
                        onTap = { onPreviewPad(pad) },
                    )
                }
                .pointerInput(pad, laneVolumePercent) {
                    // Keyed on both pad and laneVolumePercent, so the gesture restarts with the
                    // current starting percent after each commit rather than holding the value
                    // captured at first composition.
                    awaitEachGesture {
                        // Runs in its own pointerInput, separate from the tap detector, so taps
                        // and the volume hold are recognised independently on the same box. Live
                        // values only update dragVolume, and the committed percent goes through
                        // onLaneVolumeChange.
                        awaitLaneVolumeHold(
                            pad = pad,
                            initialPercent = laneVolumePercent,
                            laneColor = color,
                            onBeginVolumeHold = onBeginVolumeHold,
                            onVolumeHoldChange = onVolumeHoldChange,
                            onEndVolumeHold = onEndVolumeHold,
                            onCommitVolume = onLaneVolumeChange,
                            onLiveVolumeChange = { _, live -> dragVolume = live },
                        )
                    }
                }
                .padding(horizontal = 4.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Two lines at 10sp with an ellipsis keep long custom names inside the fixed 64dp
            // label column.
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = color,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
            // The isCustom check is repeated here so a flag left set never shows delete on a pad
            // that is not custom.
            if (showDelete && pad.isCustom) {
                Box(modifier = Modifier.align(Alignment.TopEnd)) {
                    IconButton(
                        onClick = {
                            onDeleteLane(pad)
                            showDelete = false
                        },
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(Icons.Outlined.Delete, "Delete", tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                }
            }
        }
    }
}
