/*
 * When invoked, stores the captured note in the shared metaNote state, which tells whoever
 * observes that state which note's metadata to show.
 */
package com.caldador.ui.notes

import androidx.compose.runtime.MutableState
import com.caldador.domain.model.Note

/** Note action - show metadata dialog */
internal class ShowMetadataAction(
    private val note: Note,
    private val metaNote: MutableState<Note?>,
) : () -> Unit {

    override fun invoke() {
        metaNote.value = note
    }
}
