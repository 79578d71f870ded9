/*
 * Captures a note and the view model so that invoking it asks the view model to duplicate that
 * note.
 */
package com.caldador.ui.notes

import com.caldador.domain.model.Note

/** Note action - duplicate */
internal class DuplicateNoteAction(
    private val viewModel: NotesListViewModel,
    private val note: Note,
) : () -> Unit {

    override fun invoke() {
        viewModel.duplicate(note)
    }
}
