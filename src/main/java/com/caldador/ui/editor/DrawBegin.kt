/*
 * Passes the touch coordinates and timestamp unchanged to the view model's drawBegin.
 */
package com.caldador.ui.editor

/** Коснулись холста — начать штрих. */
class DrawBegin(private val viewModel: EditorViewModel) : (Float, Float, Long) -> Unit {

    override fun invoke(x: Float, y: Float, time: Long) = viewModel.drawBegin(x, y, time)
}
