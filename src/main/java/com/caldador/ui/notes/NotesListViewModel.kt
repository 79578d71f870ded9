/*
 * Keeps four filter inputs for the notes list in state flows and turns them into one stream of
 * NotesListUiState. Each input change builds a new NotesFilter, and flatMapLatest restarts the
 * inner subscription that joins the filtered notes with folders, favorites, trash and recent note
 * ids. Edits such as trash, pin, rename or folder moves are launched on viewModelScope without
 * waiting, so the screen sees them only when the repository flows emit again. Creation methods
 * pass the new id to a callback after the upsert returns.
 */
package com.caldador.ui.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldador.data.repository.FolderRepository
import com.caldador.data.repository.NoteRepository
import com.caldador.data.repository.NotesFilter
import com.caldador.data.repository.RecentNotesRepository
import com.caldador.domain.model.Note
import com.caldador.domain.model.NotesListSection
import com.caldador.domain.model.NotesSortOrder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class NotesListViewModel @Inject constructor(
    private val noteRepository: NoteRepository,
    private val folderRepository: FolderRepository,
    private val recentNotesRepository: RecentNotesRepository,
) : ViewModel() {
    /**
     * Each flow feeds one field of NotesFilter, and a StateFlow does not emit when the new value
     * equals the current one, so setting the same value does not run the query again.
     */
    private val query = MutableStateFlow("")
    private val tagFilter = MutableStateFlow<String?>(null)
    private val section = MutableStateFlow<NotesListSection>(NotesListSection.All)
    private val sortOrder = MutableStateFlow(NotesSortOrder.UPDATED_DESC)

    /**
     * The trash purge runs once, when the ViewModel is created, whether or not anything collects
     * uiState.
     */
    init {
        viewModelScope.launch {
            noteRepository.purgeTrashOlderThanDays()
        }
    }

    /**
     * flatMapLatest cancels the previous inner flows when a new filter arrives, so results for an
     * old query cannot overwrite newer ones. The nested combine packs two flows into a Pair, which
     * the lambda then destructures. WhileSubscribed(5000) keeps the upstream running for five
     * seconds after the last collector leaves.
     */
    val uiState: StateFlow<NotesListUiState> = combine(query, tagFilter, section, sortOrder) { q, tag, sec, sort ->
        NotesFilter(sec, q, tag, sort)
    }.flatMapLatest { filter ->
        combine(
            noteRepository.observeNotes(filter),
            folderRepository.observeFolders(),
            noteRepository.observeNotes(NotesFilter(NotesListSection.Favorites)),
            noteRepository.observeNotes(NotesFilter(NotesListSection.Trash)),
            combine(
                noteRepository.observeNotes(NotesFilter(NotesListSection.All)),
                recentNotesRepository.recentNoteIds,
            ) { allActive, recentIds -> allActive to recentIds },
        ) { notes, folders, favs, trash, (allActive, recentIds) ->
            val foldersWithCounts = folders.map { f ->
                f.copy(noteCount = allActive.count { it.folderId == f.id })
            }
            // Recent ids keep their stored order, and ids with no matching note are dropped before
            // the cut to eight. For example, ten ids with two missing still give eight notes.
            val recentNotes = recentIds.mapNotNull { id ->
                allActive.find { it.id == id }
            }.take(8)
            // Pinned notes come from the unfiltered list, not the current filter, and are capped
            // at six.
            val pinnedNotes = allActive.filter { it.pinned && !it.isTrashed }.take(6)
            NotesListUiState(
                notes = notes,
                query = filter.query,
                tagFilter = filter.tag,
                section = filter.section,
                sortOrder = filter.sortOrder,
                allTags = noteRepository.allTags(allActive),
                folders = foldersWithCounts,
                favoritesCount = favs.size,
                trashCount = trash.size,
                recentNotes = recentNotes,
                pinnedNotes = pinnedNotes,
            )
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        NotesListUiState(),
    )

    fun setQuery(text: String) { query.value = text }
    /**
     * A blank tag becomes null, so setTagFilter("  ") clears the filter instead of matching an
     * empty tag.
     */
    fun setTagFilter(tag: String?) { tagFilter.value = tag?.takeIf { it.isNotBlank() } }
    fun selectSection(s: NotesListSection) { section.value = s }
    fun setSortOrder(order: NotesSortOrder) { sortOrder.value = order }

    /**
     * onCreated gets the id that upsert returns and runs inside the launched coroutine.
     */
    fun createNote(onCreated: (Long) -> Unit) {
        viewModelScope.launch {
            val id = noteRepository.upsert(
                Note(title = "Без названия", content = "", createdAt = 0L, updatedAt = 0L)
            )
            onCreated(id)
        }
    }

    fun createFolder(name: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                folderRepository.createFolder(name)
                onDone()
            } catch (e: Exception) {
                // Failures while creating the folder or in the callback are ignored
            }
        }
    }

    /**
     * Each of these returns the launched Job.
     */
    fun moveToTrash(note: Note) = viewModelScope.launch { noteRepository.moveToTrash(note) }
    fun restoreFromTrash(note: Note) = viewModelScope.launch { noteRepository.restoreFromTrash(note) }
    fun deleteForever(note: Note) = viewModelScope.launch { noteRepository.deleteForever(note) }
    fun emptyTrash() = viewModelScope.launch { noteRepository.emptyTrash() }
    fun duplicate(note: Note) = viewModelScope.launch { noteRepository.duplicate(note) }
    /**
     * The new flag is the negation of the flag on the Note passed in, not of the stored row.
     */
    fun togglePin(note: Note) = viewModelScope.launch { noteRepository.setPinned(note, !note.pinned) }
    fun toggleFavorite(note: Note) = viewModelScope.launch { noteRepository.setFavorite(note, !note.isFavorite) }

    fun rename(note: Note, newTitle: String) = viewModelScope.launch {
        // The title is trimmed, and a blank result falls back to the default title that createNote
        // uses.
        noteRepository.upsert(note.copy(title = newTitle.trim().ifBlank { "Без названия" }))
    }

    fun updateTags(note: Note, tags: List<String>) = viewModelScope.launch {
        noteRepository.upsert(note.copy(tags = tags))
    }

    fun assignFolder(note: Note, folderId: Long) = viewModelScope.launch {
        noteRepository.assignFolder(note, folderId)
    }

    /**
     * The note is upserted as given, with whatever id it already carries.
     */
    fun importNote(note: Note, onCreated: (Long) -> Unit) = viewModelScope.launch {
        onCreated(noteRepository.upsert(note))
    }
}
