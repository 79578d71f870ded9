/*
 * Closed set of note-list filters: everything, favorites, trash, or a single folder chosen by id.
 */
package com.caldador.domain.model

sealed class NotesListSection {
    data object All : NotesListSection()
    data object Favorites : NotesListSection()
    data object Trash : NotesListSection()
    data class Folder(val id: Long, val name: String = "") : NotesListSection()
}
