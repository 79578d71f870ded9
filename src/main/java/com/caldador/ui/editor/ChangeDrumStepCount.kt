package com.caldador.ui.editor

/** Сменить число шагов паттерна. */
class ChangeDrumStepCount(private val viewModel: EditorViewModel) : (Int) -> Unit {

    /**
     * The delta is forwarded unchecked; zero or negative values are not filtered here.
     */
    override fun invoke(delta: Int) = viewModel.changeDrumStepCount(delta)
}
