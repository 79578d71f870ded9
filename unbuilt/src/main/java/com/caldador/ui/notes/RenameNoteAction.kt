/*
 * When invoked, writes the captured note into the shared renameNote state, replacing any note
 * already stored there.
 */
package com.caldador.ui.notes

import androidx.compose.runtime.MutableState
import com.caldador.domain.model.Note

/** Note action - rename dialog */
internal class RenameNoteAction(
    private val note: Note,
    private val renameNote: MutableState<Note?>,
) : () -> Unit {

    override fun invoke() {
        renameNote.value = note
    }
}
