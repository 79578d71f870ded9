/*
 * Keeps the arguments of one DrumStepSequencerGrid call, among them the lane's pad, pattern,
 * scroll state and volume-hold callbacks, so the call can be invoked again as a Composer-and-Int
 * function. invoke passes them in declaration order, then the composer and force, to
 * restartDrumStepSequencerGrid and returns its result.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern

/**
 * changed and changed1 are stored as received and forwarded after scrollState, and this class
 * never reads or alters them.
 */
public class DrumStepSequencerGridCall(
    val pad: DrumPad,
    val color: Color,
    val label: String,
    val pattern: DrumPattern,
    val currentStep: Int,
    val stepCount: Int,
    val laneVolumePercent: Int,
    val onToggleStep: Function2<*, *, *>,
    val onPadAction: Function1<*, *>,
    val onLaneVolumeChange: Function2<*, *, *>,
    val onPadSecondaryAction: Function1<*, *>,
    val onBeginVolumeHold: Function3<*, *, *, *>,
    val onVolumeHoldChange: Function2<*, *, *>,
    val onEndVolumeHold: Function1<*, *>,
    val scrollState: ScrollState,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Any?> {
    public override fun invoke(composer: Composer, force: Int): Any? {
        return restartDrumStepSequencerGrid(
            pad,
            color,
            label,
            pattern,
            currentStep,
            stepCount,
            laneVolumePercent,
            onToggleStep,
            onPadAction,
            onLaneVolumeChange,
            onPadSecondaryAction,
            onBeginVolumeHold,
            onVolumeHoldChange,
            onEndVolumeHold,
            scrollState,
            changed,
            changed1,
            composer,
            force,
        )
    }
}
