/*
 * Forwards each no-argument invocation directly to the view model's endWordDragSelection.
 */
package com.caldador.ui.editor

/** Завершить выделение. */
class EndWordDragSelection(private val viewModel: EditorViewModel) : () -> Unit {

    override fun invoke() = viewModel.endWordDragSelection()
}
