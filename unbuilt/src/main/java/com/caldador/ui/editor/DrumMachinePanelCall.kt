/*
 * Captures the full argument list of one DrumMachinePanel call, including modifier and the
 * changed, changed1, changed2 and default ints, so the call can be repeated as a Composer-and-Int
 * function. invoke forwards each stored value unchanged, in declaration order, followed by the
 * composer and force, to restartDrumMachinePanel.
 */
package com.caldador.ui.editor

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.caldador.domain.model.DrumPattern

/**
 * The callbacks and collections use star projections, so nothing here constrains their element or
 * parameter types; they are passed on exactly as received.
 */
public class DrumMachinePanelCall(
    val pattern: DrumPattern,
    val currentStep: Int,
    val isPlaying: Boolean,
    val stepCount: Int,
    val bpm: Int,
    val laneVolumes: Map<*, *>,
    val laneOptions: Map<*, *>,
    val activePads: Set<*>,
    val onPlay: Function0<*>,
    val onStop: Function0<*>,
    val onToggleStep: Function2<*, *, *>,
    val onPadAction: Function1<*, *>,
    val onPadSecondaryAction: Function1<*, *>,
    val onLaneVolumeChange: Function2<*, *, *>,
    val onPadPreview: Function1<*, *>,
    val onReset: Function0<*>,
    val onSave: Function0<*>,
    val onBpmChange: Function1<*, *>,
    val onStepCountChange: Function1<*, *>,
    val onDismiss: Function0<*>,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val default: Int
) : Function2<Composer, Int, Any?> {
    /**
     * The value returned is whatever restartDrumMachinePanel returns, and force is passed through
     * untouched.
     */
    public override fun invoke(composer: Composer, force: Int): Any? {
        return restartDrumMachinePanel(
            pattern,
            currentStep,
            isPlaying,
            stepCount,
            bpm,
            laneVolumes,
            laneOptions,
            activePads,
            onPlay,
            onStop,
            onToggleStep,
            onPadAction,
            onPadSecondaryAction,
            onLaneVolumeChange,
            onPadPreview,
            onReset,
            onSave,
            onBpmChange,
            onStepCountChange,
            onDismiss,
            modifier,
            changed,
            changed1,
            changed2,
            default,
            composer,
            force,
        )
    }
}
