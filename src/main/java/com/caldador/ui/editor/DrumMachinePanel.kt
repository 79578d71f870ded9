/*
 * Renders a step-sequencer drum machine in Compose. It shows a header with tempo controls, play,
 * clear and add-sound buttons, a pattern-length stepper, a global volume slider, a row of step
 * numbers and one lane per visible pad. The panel holds no pattern data of its own: every edit
 * goes out through a callback, and the caller sends back a new pattern, tempo or volume map. The
 * only local state is the lane-volume overlay and the BPM dialog. All lane rows and the number row
 * share one ScrollState, so the grid scrolls horizontally as a single block.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldador.R
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern
import com.caldador.util.DrumPatternStore
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Declared internal, so it is visible to the whole module, unlike the private layout sizes below.
 */
internal const val VOLUME_DRAG_SENSITIVITY = 0.35f
/**
 * Cell sizes and the label width are used by both the number row and the lane rows, and both rows
 * space items by 3.dp. Changing one without the other misaligns the step numbers with their cells.
 */
private val stepCellWidth = 28.dp
private val stepCellHeight = 36.dp
private val laneLabelWidth = 64.dp

/**
 * The when has no else branch, so adding a DrumPad entry will not compile until it gets a colour
 * here.
 */
private fun drumPadColor(pad: DrumPad): Color = when (pad) {
    DrumPad.KICK -> Color(0xFFFF3D00)
    DrumPad.KICK_808 -> Color(0xFFFF1744)
    DrumPad.SNARE -> Color(0xFF00E5FF)
    DrumPad.HAT_CLOSED -> Color(0xFFFFEA00)
    DrumPad.HAT_OPEN -> Color(0xFFFF9100)
    DrumPad.CLAP -> Color(0xFF76FF03)
    DrumPad.CUSTOM_1 -> Color(0xFF00E676)
    DrumPad.CUSTOM_2 -> Color(0xFF1DE9B6)
    DrumPad.CUSTOM_3 -> Color(0xFF7C4DFF)
    DrumPad.CUSTOM_4 -> Color(0xFFFFD600)
    DrumPad.CUSTOM_5 -> Color(0xFFFF5252)
}

@Composable
private fun drumPadLabel(pad: DrumPad, custom: Map<DrumPad, DrumPatternStore.CustomSlot>): String =
    when (pad) {
        DrumPad.KICK -> stringResource(R.string.drum_kick_short)
        DrumPad.KICK_808 -> stringResource(R.string.drum_kick_808_short)
        DrumPad.SNARE -> stringResource(R.string.drum_snare_short)
        DrumPad.HAT_CLOSED -> stringResource(R.string.drum_hat_closed_short)
        DrumPad.HAT_OPEN -> stringResource(R.string.drum_hat_open_short)
        DrumPad.CLAP -> stringResource(R.string.drum_clap_short)
        // Custom pads show their slot name, or a generic label when it is missing or blank.
        else -> custom[pad]?.name?.takeIf { it.isNotBlank() }
            ?: stringResource(R.string.drum_custom_short)
    }

/** Discrete drum volume stops as a 0..1 fraction (30%, 60%, 100%). */
private val DRUM_VOLUME_STOPS = listOf(0.30f, 0.60f, 1.0f)

/**
 * Returns the stop closest to volume; for example, 0.5 gives distances 0.2, 0.1 and 0.5, so the
 * result is 0.60.
 */
private fun nearestVolumeStop(volume: Float): Float =
    DRUM_VOLUME_STOPS.minBy { abs(it - volume) }

@Composable
fun DrumMachinePanel(
    pattern: DrumPattern,
    bpm: Int,
    running: Boolean,
    currentStep: Int,
    volumePercent: Int,
    customSlots: Map<DrumPad, DrumPatternStore.CustomSlot>,
    laneVolumes: Map<DrumPad, Int>,
    hiddenPads: Set<DrumPad>,
    onToggleRun: () -> Unit,
    onClear: () -> Unit,
    onToggleStep: (DrumPad, Int) -> Unit,
    onPreviewPad: (DrumPad) -> Unit,
    onVolumeChange: (Int) -> Unit,
    onLaneVolumeChange: (DrumPad, Int) -> Unit,
    onDeleteLane: (DrumPad) -> Unit,
    onBpmMinus: () -> Unit,
    onBpmPlus: () -> Unit,
    onBpmSet: (Int) -> Unit,
    onStepCountDelta: (Int) -> Unit,
    onAddCustom: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The step count always comes from the pattern, so the number row and the lane cells stay the
    // same length as the data.
    val stepCount = pattern.steps
    val stepScroll = rememberScrollState()
    // These flags disable the minus and plus buttons at the DrumPattern bounds. The panel itself
    // does not clamp the delta it sends.
    val canCollapse = stepCount > DrumPattern.MIN_STEPS
    val canExpand = stepCount < DrumPattern.MAX_STEPS

    // Full-screen volume overlay shown while a lane's volume is being
    // adjusted: a percentage bar that fills with the current value.
    // null pad = hidden. Updated live from the lane gesture.
    var activeVolumePad by remember { mutableStateOf<DrumPad?>(null) }
    // Holds the lane volume in percent (0..100) as a Float, so drag updates between whole percents
    // can still move the gauge.
    var activeVolume by remember { mutableFloatStateOf(0f) }
    // Unspecified means no accent has been given, and the overlay then falls back to the theme's
    // primary colour.
    var activeAccent by remember { mutableStateOf(Color.Unspecified) }

    // BPM typed directly (tap the value) for a precise tempo.
    var showBpmDialog by remember { mutableStateOf(false) }
    // Keyed on bpm, so the draft text resets whenever the tempo changes from outside, including
    // after onBpmSet.
    var bpmText by remember(bpm) { mutableStateOf(bpm.toString()) }

    // A Box lets the volume overlay and the dialog, which are emitted after the Column, draw on
    // top of the editor.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
        // Header row: the title on the left, the tempo stepper on the right.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.drum_machine_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The minus and plus buttons only call back; any tempo limits are left to the caller.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBpmMinus, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Remove, contentDescription = null)
                }
                // Tapping the tempo value opens the dialog for typing an exact value.
                Text(
                    stringResource(R.string.drum_bpm_label, bpm),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .padding(horizontal = 6.dp)
                        .clickable {
                            // Resets the draft to the current tempo, so text from a dialog that
                            // was cancelled earlier does not reappear.
                            bpmText = bpm.toString()
                            showBpmDialog = true
                        },
                )
                IconButton(onClick = onBpmPlus, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Add, contentDescription = null)
                }
            }
        }

        Row(Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The chip's selected state mirrors running, and one callback handles both play and
            // stop.
            FilterChip(
                selected = running,
                onClick = onToggleRun,
                label = { Text(if (running) stringResource(R.string.drum_stop) else stringResource(R.string.drum_play)) },
            )
            // Clearing is delegated entirely to onClear.
            TextButton(onClick = onClear) { Text(stringResource(R.string.drum_clear)) }
            // Up to 5 custom pad slots.
            val customUsed = DrumPad.entries.count { it.isCustom && customSlots[it]?.uri != null }
            // customUsed counts custom pads whose slot has a uri, hidden or not. With five slots
            // filled the button turns off, which matches the five CUSTOM_* entries.
            TextButton(onClick = onAddCustom, enabled = customUsed < 5) {
                Text(stringResource(R.string.drum_add_sound))
            }
        }

        // Step-count control (= pattern length).
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the current pattern length next to the stepper buttons.
            Text(stringResource(R.string.drum_steps_label, stepCount),
                style = MaterialTheme.typography.labelMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each press asks for a change of STEP_COUNT_DELTA steps, and the caller resizes
                // the pattern.
                IconButton(onClick = { onStepCountDelta(-DrumPattern.STEP_COUNT_DELTA) },
                    modifier = Modifier.size(36.dp), enabled = canCollapse) {
                    Icon(Icons.Default.Remove, contentDescription = null, modifier = Modifier.size(18.dp))
                }
                IconButton(onClick = { onStepCountDelta(DrumPattern.STEP_COUNT_DELTA) },
                    modifier = Modifier.size(36.dp), enabled = canExpand) {
                    Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                }
            }
        }

        // ───── Global drum volume ─────
        Text(stringResource(R.string.drum_volume, volumePercent), style = MaterialTheme.typography.labelMedium)
        // The slider works in floats from 0 to 100, but only rounded whole percents are sent, so
        // 47.6 becomes 48.
        Slider(
            value = volumePercent.toFloat(),
            onValueChange = { onVolumeChange(it.roundToInt()) },
            valueRange = 0f..100f,
        )

        // ───── Timeline numbers ─────
        // Scrolls horizontally with the same state as the lane rows so the
        // numbers stay aligned with the step cells.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(stepScroll),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Placeholder for the pad label column of the lane rows.
            Box(Modifier.width(laneLabelWidth))
            // Labels are 1-based while step indices are 0-based, so index 0 shows "1". Each label
            // has the cell width so it sits above its column.
            for (idx in 0 until stepCount) {
                Text(
                    text = "${idx + 1}",
                    style = MaterialTheme.typography.labelSmall,
                    fontSize = 8.sp,
                    maxLines = 1,
                    modifier = Modifier.width(stepCellWidth),
                )
            }
        }

        // ───── One row per visible pad (hidden pads and empty custom slots are skipped) ─────
        val padsToShow = DrumPad.entries.filter { pad ->
            when {
                // The hidden check comes first, so a hidden custom pad stays hidden even when its
                // slot has a sound.
                pad in hiddenPads -> false
                // A custom pad gets a lane only once its slot has a uri; empty slots show nothing.
                pad.isCustom -> customSlots[pad]?.uri != null
                else -> true
            }
        }
        // Lanes follow DrumPad.entries order, so built-in pads always come before custom ones.
        for (pad in padsToShow) {
            val padColor = drumPadColor(pad)
            val padLabel = drumPadLabel(pad, customSlots)
            // While stopped, -1 is passed so no cell index matches and no playhead border is
            // drawn.
            val playingStep = if (running) currentStep else -1
            // A missing lane volume defaults to 100, and stored values are clamped to 0..100
            // before display.
            DrumLaneRow(
                pad = pad,
                color = padColor,
                label = padLabel,
                pattern = pattern,
                stepCount = stepCount,
                currentStep = playingStep,
                laneVolumePercent = (laneVolumes[pad] ?: 100).coerceIn(0, 100),
                onToggleStep = onToggleStep,
                onPreviewPad = onPreviewPad,
                onLaneVolumeChange = onLaneVolumeChange,
                onDeleteLane = onDeleteLane,
                onBeginVolumeHold = { p, v, accent ->
                    activeVolumePad = p; activeVolume = v.toFloat(); activeAccent = accent
                },
                onVolumeHoldChange = { p, v -> if (activeVolumePad == p) activeVolume = v },
                onEndVolumeHold = { p -> if (activeVolumePad == p) { activeVolumePad = null; activeAccent = Color.Unspecified } },
                stepScroll = stepScroll,
            )
        }
        }

        // Lane volume overlay: dims the screen and shows the active lane's
        // volume % with a gauge in its accent color. Updated live.
        activeVolumePad?.let { pad ->
            val padColor = if (activeAccent != Color.Unspecified) activeAccent
                           else MaterialTheme.colorScheme.primary
            // The overlay dims the whole panel and centres a 320.dp card showing the rounded
            // percent and a gauge bar.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    Modifier
                        .width(320.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.92f))
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
                                RoundedCornerShape(16.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Shows the live percent rounded to an integer, so 72.6 reads 73.
                    Text(
                        stringResource(R.string.drum_lane_volume, activeVolume.roundToInt()),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // This box is the gauge track; the inner box fills it from the start edge.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(10.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The fill fraction is the volume over 100 after clamping to 0..100, so
                        // 72.4 fills 0.724 of the track, and out-of-range values stop at empty or
                        // full.
                        Box(
                            Modifier
                                .fillMaxHeight()
                                .fillMaxWidth((activeVolume.coerceIn(0f, 100f)) / 100f)
                                .clip(RoundedCornerShape(6.dp))
                                .background(padColor),
                        )
                    }
                }
            }
        }

        // Typing keeps digits only, up to three, so the value is 0..999 or empty. On confirm,
        // empty text gives null from toIntOrNull and the tempo is left alone; any number is passed
        // on unclamped.
        if (showBpmDialog) {
            AlertDialog(
                onDismissRequest = { showBpmDialog = false },
                title = { Text(stringResource(R.string.drum_bpm_edit_title)) },
                text = {
                    OutlinedTextField(
                        value = bpmText,
                        onValueChange = { bpmText = it.filter(Char::isDigit).take(3) },
                        label = { Text(stringResource(R.string.drum_bpm_label_field)) },
                        singleLine = true,
                    )
                },
                confirmButton = {
                    TextButton(onClick = {
                        bpmText.toIntOrNull()?.let(onBpmSet)
                        showBpmDialog = false
                    }) { Text(stringResource(R.string.done)) }
                },
                dismissButton = {
                    TextButton(onClick = { showBpmDialog = false }) { Text(stringResource(R.string.cancel)) }
                },
            )
        }
    }
}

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
    // Keyed on laneVolumePercent, so a committed volume coming back from the caller resets the
    // drag state to that value.
    val dragVolume = remember(laneVolumePercent) {
        mutableFloatStateOf(laneVolumePercent.toFloat())
    }
    // The gesture coroutine outlives recompositions; this lets it read the latest percent at the
    // start of each gesture without restarting.
    val currentPercent by rememberUpdatedState(laneVolumePercent)
    // Delete visibility is local to each label and starts hidden.
    var showDelete by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.width(laneLabelWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Taps and the volume drag are handled by two separate pointerInput modifiers on the same
        // box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(color.copy(alpha = 0.35f))
                .pointerInput(pad) {
                    // Because onDoubleTap is set, a single tap runs onTap only after the
                    // double-tap timeout, so the preview starts with a short delay.
                    detectTapGestures(
                        onDoubleTap = {
                            if (pad.isCustom) {
                                // Only custom lanes can be deleted; double-tapping a built-in pad
                                // has no effect.
                                showDelete = !showDelete
                            }
                        },
                        onTap = { onPreviewPad(pad) },
                    )
                }
                .pointerInput(pad) {
                    // Keyed on the pad alone, so a commit during the drag does not restart the
                    // gesture; each new gesture starts from the current percent.
                    awaitEachGesture {
                        // Each gesture receives the shared dragVolume state and all hold
                        // callbacks, and it starts from currentPercent, read at that moment.
                        awaitVolumeDrag(
                            pad = pad,
                            laneVolumePercent = currentPercent,
                            color = color,
                            onBeginVolumeHold = onBeginVolumeHold,
                            onVolumeHoldChange = onVolumeHoldChange,
                            onEndVolumeHold = onEndVolumeHold,
                            onLaneVolumeChange = onLaneVolumeChange,
                            dragVolume = dragVolume,
                        )
                    }
                }
                .padding(horizontal = 4.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Up to two lines of the label are shown, then it is cut with an ellipsis to fit the
            // fixed label width.
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = color,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
            // The isCustom check repeats here, so the button never shows on a built-in pad even if
            // showDelete were set.
            if (showDelete && pad.isCustom) {
                Box(modifier = Modifier.align(Alignment.TopEnd)) {
                    // Deletion is delegated, and the button hides itself at once instead of
                    // waiting for the lane to disappear.
                    IconButton(
                        onClick = {
                            onDeleteLane(pad)
                            showDelete = false
                        },
                        modifier = Modifier.size(28.dp),
                    ) {
                        // The content description is a fixed English string rather than a string
                        // resource.
                        Icon(Icons.Outlined.Delete, "Delete", tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                }
            }
        }
    }
}

/**
 * One pad's lane: its label box followed by one toggle cell per step.
 */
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
    // Each row attaches the shared stepScroll, so all lanes and the number row scroll together,
    // and the label scrolls away with its cells.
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
            laneVolumePercent = laneVolumePercent,
            onPreviewPad = onPreviewPad,
            onLaneVolumeChange = onLaneVolumeChange,
            onDeleteLane = onDeleteLane,
            onBeginVolumeHold = onBeginVolumeHold,
            onVolumeHoldChange = onVolumeHoldChange,
            onEndVolumeHold = onEndVolumeHold,
        )

        // A cell is filled with the pad colour when pattern.isOn reports the step active, and gets
        // a white border when it is the playing step.
        repeat(stepCount) { step ->
            val on = pattern.isOn(pad, step)
            val isPlayhead = step == currentStep
            val shape = RoundedCornerShape(6.dp)
            // Tapping a cell only reports the pad and step; the new pattern has to come back in
            // through the pattern parameter before the cell changes.
            Box(
                modifier = Modifier
                    .size(stepCellWidth, stepCellHeight)
                    .clip(shape)
                    .background(
                        if (on) {
                            color
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                        },
                    )
                    .then(
                        if (isPlayhead) {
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
