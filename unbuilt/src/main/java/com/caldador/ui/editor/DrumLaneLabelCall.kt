/*
 * Stores every argument of one DrumLaneLabel call so the call can be run again as a function of a
 * Composer and an Int. invoke hands all stored values in declaration order, then the composer and
 * force, to restartDrumLaneLabel and returns its result.
 */
package com.caldador.ui.editor

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.caldador.domain.model.DrumPad

public class DrumLaneLabelCall(
    val pad: DrumPad,
    val color: Color,
    val label: String,
    val laneVolumePercent: Int,
    val onPadAction: Function1<*, *>,
    val onLaneVolumeChange: Function2<*, *, *>,
    val onPadSecondaryAction: Function1<*, *>,
    val onBeginVolumeHold: Function3<*, *, *, *>,
    val onVolumeHoldChange: Function2<*, *, *>,
    val onEndVolumeHold: Function1<*, *>,
    val changed: Int
) : Function2<Composer, Int, Any?> {
    public override fun invoke(composer: Composer, force: Int): Any? {
        return restartDrumLaneLabel(
            pad,
            color,
            label,
            laneVolumePercent,
            onPadAction,
            onLaneVolumeChange,
            onPadSecondaryAction,
            onBeginVolumeHold,
            onVolumeHoldChange,
            onEndVolumeHold,
            changed,
            composer,
            force,
        )
    }
}
