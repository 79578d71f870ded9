/*
 * Forwards the given pad unchanged to the view model's deleteDrumLane.
 */
package com.caldador.ui.editor

import com.caldador.domain.model.DrumPad

/** Удалить дорожку. */
class DeleteDrumLane(private val viewModel: EditorViewModel) : (DrumPad) -> Unit {

    override fun invoke(pad: DrumPad) = viewModel.deleteDrumLane(pad)
}
