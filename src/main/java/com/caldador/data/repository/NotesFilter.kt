/*
 * Groups the notes-list criteria (section, search text, optional tag, sort order), defaulting to
 * all notes, no query, no tag and UPDATED_DESC.
 */
package com.caldador.data.repository

import com.caldador.domain.model.NotesListSection
import com.caldador.domain.model.NotesSortOrder

data class NotesFilter(
    val section: NotesListSection = NotesListSection.All,
    val query: String = "",
    val tag: String? = null,
    val sortOrder: NotesSortOrder = NotesSortOrder.UPDATED_DESC,
)
