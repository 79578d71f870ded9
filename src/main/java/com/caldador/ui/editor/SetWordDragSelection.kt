/*
 * Forwards the dragged TextRange unchanged to setWordDragSelection, and its start may exceed its
 * end.
 */
package com.caldador.ui.editor

import androidx.compose.ui.text.TextRange

/** Активное выделение по [range] (drag). */
class SetWordDragSelection(private val viewModel: EditorViewModel) : (TextRange) -> Unit {

    override fun invoke(range: TextRange) = viewModel.setWordDragSelection(range)
}
