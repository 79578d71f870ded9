/*
 * Passes the width unchanged, with no range check, to setDrawStrokeWidth.
 */
package com.caldador.ui.editor

/** Толщина штриха. */
class SetDrawStrokeWidth(private val viewModel: EditorViewModel) : (Float) -> Unit {

    override fun invoke(width: Float) = viewModel.setDrawStrokeWidth(width)
}
