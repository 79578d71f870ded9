/*
 * Forwards the chosen pad unchanged to the view model's previewDrumPad for listening.
 */
package com.caldador.ui.editor

import com.caldador.domain.model.DrumPad

/** Прослушать дорожку. */
class PreviewDrumPad(private val viewModel: EditorViewModel) : (DrumPad) -> Unit {

    override fun invoke(pad: DrumPad) = viewModel.previewDrumPad(pad)
}
