package com.caldador.ui.editor

/** Named lambda for toggling draw enhance. */
internal class ToggleDrawEnhanceAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Each call flips the current state, so two invocations restore the original setting.
     */
    override fun invoke() {
        viewModel.toggleDrawEnhance()
    }
}
