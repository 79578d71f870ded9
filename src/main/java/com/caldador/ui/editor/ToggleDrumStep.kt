/*
 * Forwards the pad and step index unchanged, without bounds checks, to the view model's
 * toggleDrumStep.
 */
package com.caldador.ui.editor

import com.caldador.domain.model.DrumPad

/** Включить / выключить шаг дорожки. */
class ToggleDrumStep(private val viewModel: EditorViewModel) : (DrumPad, Int) -> Unit {

    override fun invoke(pad: DrumPad, step: Int) = viewModel.toggleDrumStep(pad, step)
}
