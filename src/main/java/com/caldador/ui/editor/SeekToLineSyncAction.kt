package com.caldador.ui.editor

/** Named lambda for seeking to a line's sync point. */
internal class SeekToLineSyncAction(private val viewModel: EditorViewModel) : (Int) -> Unit {
    /**
     * The index is forwarded unchecked, so range handling belongs to the view model.
     */
    override fun invoke(index: Int) {
        viewModel.seekToLineSync(index)
    }
}
