package com.caldador.ui.editor

/** Сменить число шагов паттерна. */
class ChangeDrumStepCount(private val viewModel: EditorViewModel) : (Int) -> Unit {

    /**
     * The count is forwarded unchecked; zero or negative values are not filtered here.
     */
    override fun invoke(count: Int) = viewModel.changeDrumStepCount(count)
}
