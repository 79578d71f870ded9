package com.caldador.ui.editor

import androidx.annotation.StringRes
import com.caldador.R

@StringRes
private fun DrumCategory.labelRes(): Int = when (this) {
    DrumCategory.CLASSIC -> R.string.drum_category_classic
    DrumCategory.HIPHOP -> R.string.drum_category_hiphop
    DrumCategory.TRAP -> R.string.drum_category_trap
}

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
