/*
 * Captures one note so that invoking it passes that note's id to the open callback.
 */
package com.caldador.ui.notes

import com.caldador.domain.model.Note

/** Note action - open note */
internal class OpenNoteAction(
    private val onOpenNote: (Long) -> Unit,
    private val note: Note,
) : () -> Unit {

    override fun invoke() {
        onOpenNote(note.id)
    }
}
