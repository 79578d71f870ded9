package com.caldador.ui.editor

/** Named lambda for removing all line-sync entries. */
internal class ClearAllLineSyncAction(private val viewModel: EditorViewModel) : () -> Unit {
    /**
     * Removes every entry at once, unlike the per-index ClearLineSyncAction that takes one.
     */
    override fun invoke() {
        viewModel.clearAllLineSync()
    }
}
