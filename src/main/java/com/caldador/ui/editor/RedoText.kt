/*
 * Forwards each no-argument invocation directly to the view model's redoText.
 */
package com.caldador.ui.editor

/** Повторить отменённое действие. */
class RedoText(private val viewModel: EditorViewModel) : () -> Unit {

    override fun invoke() = viewModel.redoText()
}
