/*
 * Passes each move's coordinates and timestamp unchanged to the view model's drawMove.
 */
package com.caldador.ui.editor

/** Палец движется по холсту. */
class DrawMove(private val viewModel: EditorViewModel) : (Float, Float, Long) -> Unit {

    override fun invoke(x: Float, y: Float, time: Long) = viewModel.drawMove(x, y, time)
}
