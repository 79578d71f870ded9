/*
 * Forwards the pad and volume unchanged, without range checking, to the view model's
 * setDrumLaneVolume.
 */
package com.caldador.ui.editor

import com.caldador.domain.model.DrumPad

/** Свой уровень звука дорожки. */
class SetDrumLaneVolume(private val viewModel: EditorViewModel) : (DrumPad, Int) -> Unit {

    override fun invoke(pad: DrumPad, volume: Int) = viewModel.setDrumLaneVolume(pad, volume)
}
