/*
 * Passes the colour, held as a Long, unchanged to setDrawColor.
 */
package com.caldador.ui.editor

/** Выбрать цвет. */
class SetDrawColor(private val viewModel: EditorViewModel) : (Long) -> Unit {

    override fun invoke(color: Long) = viewModel.setDrawColor(color)
}
