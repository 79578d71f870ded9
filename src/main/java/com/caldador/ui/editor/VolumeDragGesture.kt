/*
 * Runs a hold-then-drag volume gesture for one drum lane. A long press begins a hold, horizontal
 * movement changes the volume, and lifting every pointer ends the hold. dragVolume keeps the
 * unrounded level, so small moves add up, and the callbacks fire as begin, then change pairs, then
 * end.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import com.caldador.domain.model.DrumPad
import kotlin.math.roundToInt

internal suspend fun AwaitPointerEventScope.awaitVolumeDrag(
    laneVolumePercent: Int,
    onBeginVolumeHold: (DrumPad, Int, Color) -> Unit,
    pad: DrumPad,
    color: Color,
    onLaneVolumeChange: (DrumPad, Int) -> Unit,
    onVolumeHoldChange: (DrumPad, Float) -> Unit,
    onEndVolumeHold: (DrumPad) -> Unit,
    dragVolume: MutableFloatState,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    // A release or cancel before the long press completes returns here without calling any
    // callback.
    awaitLongPressOrCancellation(down.id) ?: return
    dragVolume.floatValue = laneVolumePercent.toFloat()
    onBeginVolumeHold(pad, laneVolumePercent, color)

    // After the long press, horizontal movement adjusts the lane volume until all pointers are lifted.
    while (true) {
        val event = awaitPointerEvent()
        val liftEvent = event.changes.none { change -> change.pressed }
        if (liftEvent) {
            onEndVolumeHold(pad)
            break
        }

        val change = event.changes.firstOrNull { change -> change.id == down.id }
            ?: event.changes.first()
        val deltaX = change.positionChange().x
        if (deltaX != 0f) {
            // The level stays within 0..100, and only the reported percent is rounded, so a step
            // that adds 0.4 is kept for later events.
            dragVolume.floatValue = (dragVolume.floatValue + (deltaX * VOLUME_DRAG_SENSITIVITY)).coerceIn(0f, 100f)
            val percent = dragVolume.floatValue.roundToInt()
            onLaneVolumeChange(pad, percent)
            onVolumeHoldChange(pad, dragVolume.floatValue)
            change.consume()
        }
    }
}
