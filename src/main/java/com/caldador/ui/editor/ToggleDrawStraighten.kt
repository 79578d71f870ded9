/*
 * Forwards each no-argument invocation directly to the view model's toggleDrawStraighten.
 */
package com.caldador.ui.editor

/** Вкл/выкл выпрямление линии. */
class ToggleDrawStraighten(private val viewModel: EditorViewModel) : () -> Unit {

    override fun invoke() = viewModel.toggleDrawStraighten()
}
