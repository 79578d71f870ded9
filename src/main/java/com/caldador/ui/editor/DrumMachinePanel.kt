package com.caldador.ui.editor

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.domain.model.DrumPad
import com.caldador.util.DrumPatternStore
import kotlin.math.abs

/**
 * Scales drag distance into a volume change, so a drag moves the volume by about a third of its
 * raw delta.
 */
private const val VOLUME_DRAG_SENSITIVITY = 0.35f
private val stepCellWidth = 28.dp
private val stepCellHeight = 36.dp
private val laneLabelWidth = 52.dp

@StringRes
private fun DrumCategory.labelRes(): Int = when (this) {
    DrumCategory.CLASSIC -> R.string.drum_category_classic
    DrumCategory.HIPHOP -> R.string.drum_category_hiphop
    DrumCategory.TRAP -> R.string.drum_category_trap
}

/**
 * Exhaustive over DrumPad with no else branch, so adding a pad fails to compile until it is given
 * a color here.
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

/**
 * Composable because stringResource reads the current locale's resources.
 */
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
 * Snaps a free volume to the closest stop by absolute distance, e.g. 0.44 goes to 0.30 (0.14 away)
 * and 0.46 goes to 0.60; on an exact tie at 0.45, minBy keeps the earlier, lower stop.
 */
private fun nearestVolumeStop(volume: Float): Float =
    DRUM_VOLUME_STOPS.minBy { abs(it - volume) }

/**
 * Exhaustive over DrumKitId, so a new kit fails to compile until it has a label here.
 */
private fun DrumKitId.toLabelRes(): Int = when (this) {
    DrumKitId.BASIC_DRUM_KIT -> R.string.metro_sample_basic
    DrumKitId.REAL_DRUM_KIT -> R.string.metro_sample_real
    DrumKitId.AVERRO_DRUM_KIT -> R.string.metro_sample_averro
}

/**
 * Exhaustive over CompositeDrumPatternId, so a new pattern fails to compile until it has a label
 * here.
 */
private fun CompositeDrumPatternId.toLabelRes(): Int = when (this) {
    CompositeDrumPatternId.CLASSIC_ROCK -> R.string.metro_composite_classic_rock
    CompositeDrumPatternId.BLUES_SHUFFLE -> R.string.metro_composite_blues_shuffle
    CompositeDrumPatternId.HIP_HOP_BOOM_BAP -> R.string.metro_composite_hiphop_boom_bap
    CompositeDrumPatternId.HIP_HOP_TWO_STEP -> R.string.metro_composite_hiphop_two_step
    CompositeDrumPatternId.TRAP_HALF_TIME -> R.string.metro_composite_trap_half_time
    CompositeDrumPatternId.TRAP_DOUBLE_TIME -> R.string.metro_composite_trap_double_time
}
