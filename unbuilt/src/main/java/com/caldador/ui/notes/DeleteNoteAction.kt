/*
 * When invoked, writes the captured note into the shared deleteNote state. Nothing is deleted
 * here; this only changes state that other code observes.
 */
package com.caldador.ui.notes

import androidx.compose.runtime.MutableState
import com.caldador.domain.model.Note

/** Note action - deletion dialog */
internal class DeleteNoteAction(
    private val note: Note,
    private val deleteNote: MutableState<Note?>,
) : () -> Unit {

    override fun invoke() {
        deleteNote.value = note
    }
}
