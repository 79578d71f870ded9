package com.caldador.ui.editor

/** Named lambda for setting the backing track loop flag. */
internal class SetBackingTrackLoopAction(private val viewModel: EditorViewModel) : (Boolean) -> Unit {
    /**
     * Sets the flag to the given value rather than toggling it.
     */
    override fun invoke(loop: Boolean) {
        viewModel.setBackingTrackLoop(loop)
    }
}
