/*
 * Immutable state for the notes list screen; the defaults describe an empty list with no query, no
 * tag filter, the All section and UPDATED_DESC sorting.
 */
package com.caldador.ui.notes

import com.caldador.domain.model.Note
import com.caldador.domain.model.NotesListSection
import com.caldador.domain.model.NotesSortOrder
import com.caldador.domain.model.TextFolder

/**
 * All fields are val, so each change is made with copy(), which yields a new state.
 */
data class NotesListUiState(
    val notes: List<Note> = emptyList(),
    val query: String = "",
    val tagFilter: String? = null,
    val section: NotesListSection = NotesListSection.All,
    val sortOrder: NotesSortOrder = NotesSortOrder.UPDATED_DESC,
    val allTags: List<String> = emptyList(),
    val folders: List<TextFolder> = emptyList(),
    val favoritesCount: Int = 0,
    val trashCount: Int = 0,
    val recentNotes: List<Note> = emptyList(),
    val pinnedNotes: List<Note> = emptyList(),
    val statusMessage: String? = null,
)
