/*
 * Passes the release timestamp unchanged to the view model's drawEnd.
 */
package com.caldador.ui.editor

/** Отпустили — завершить штрих. */
class DrawEnd(private val viewModel: EditorViewModel) : (Long) -> Unit {

    override fun invoke(time: Long) = viewModel.drawEnd(time)
}
