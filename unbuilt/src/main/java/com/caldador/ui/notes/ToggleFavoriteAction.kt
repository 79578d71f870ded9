/*
 * Captures a note and the view model so that invoking it asks the view model to toggle that note's
 * favorite flag.
 */
package com.caldador.ui.notes

import com.caldador.domain.model.Note

/** Note action - toggle favorite */
internal class ToggleFavoriteAction(
    private val viewModel: NotesListViewModel,
    private val note: Note,
) : () -> Unit {

    override fun invoke() {
        viewModel.toggleFavorite(note)
    }
}
