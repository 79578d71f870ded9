/*
 * Forwards each no-argument invocation straight to the view model's clearDrumPattern.
 */
package com.caldador.ui.editor

/** Стереть паттерн. */
class ClearDrumPattern(private val viewModel: EditorViewModel) : () -> Unit {

    override fun invoke() = viewModel.clearDrumPattern()
}
