/*
 * Turns note rows from the note DAO into domain Notes and back, stamping times from the system
 * clock in milliseconds. For list screens it picks a DAO query by section, search text and sort
 * order, then filters by tag and folder and re-sorts the result in memory. Most edits go through
 * upsert, which sets timestamps and resolves the folder name through the folder DAO. Trashing and
 * restoring instead write with a direct update, so they leave updatedAt as it was.
 */
package com.caldador.data.repository

import com.caldador.data.local.dao.FolderDao
import com.caldador.data.local.dao.NoteDao
import com.caldador.data.local.toDomain
import com.caldador.data.local.toEntity
import com.caldador.domain.model.Note
import com.caldador.domain.model.NotesListSection
import com.caldador.domain.model.NotesSortOrder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class NoteRepository @Inject constructor(
    private val noteDao: NoteDao,
    private val folderDao: FolderDao
) {
    /**
     * Folder and All sections fall into the else branch and use the general active queries.
     * Favorites with a search text searches all active notes and then keeps only favorites.
     */
    fun observeNotes(filter: NotesFilter): Flow<List<Note>> {
        val base = when (filter.section) {
            NotesListSection.Trash -> {
                if (filter.query.isBlank()) noteDao.observeTrash()
                else noteDao.searchTrash(filter.query.trim())
            }
            NotesListSection.Favorites -> {
                if (filter.query.isBlank()) {
                    noteDao.observeFavorites()
                } else {
                    noteDao.searchActive(filter.query.trim())
                        .map { list -> list.filter { it.isFavorite } }
                }
            }
            else -> {
                if (filter.query.isBlank()) {
                    when (filter.sortOrder) {
                        NotesSortOrder.UPDATED_DESC -> noteDao.observeActive()
                        NotesSortOrder.TITLE_ASC -> noteDao.observeActiveByTitle()
                    }
                } else {
                    noteDao.searchActive(filter.query.trim())
                }
            }
        }
        // The order is recomputed here even when the DAO query already sorts. A null or blank tag
        // skips the tag filter; otherwise the tag must match case-insensitively. A Folder section
        // keeps notes whose folderId equals its id.
        return base.map { entities ->
            entities.map { it.toDomain() }
                .filter { note ->
                    (filter.tag.isNullOrBlank() || note.tags.any { t ->
                        t.equals(filter.tag, ignoreCase = true)
                    }) &&
                        when (val section = filter.section) {
                            is NotesListSection.Folder -> note.folderId == section.id
                            NotesListSection.All -> true
                            else -> true
                        }
                }
                .sortedWith(sortComparator(filter.sortOrder, filter.section))
        }
    }

    suspend fun getLastActiveNote(): Note? = noteDao.getLastActive()?.toDomain()

    // Trash is ordered by deletion time; other lists keep pinned notes on top.
    private fun sortComparator(
        order: NotesSortOrder,
        section: NotesListSection
    ): Comparator<Note> {
        if (section == NotesListSection.Trash) {
            // A null deletedAt counts as 0, so such notes sort last.
            return compareByDescending { it.deletedAt ?: 0L }
        }
        // Descending on a Boolean puts true first, so pinned notes lead and the main order breaks
        // ties.
        val pinned = compareByDescending<Note> { it.pinned }
        val main: Comparator<Note> =
            when (order) {
                NotesSortOrder.UPDATED_DESC -> compareByDescending { it.updatedAt }
                NotesSortOrder.TITLE_ASC -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.listTitle() }
            }
        return pinned.then(main)
    }

    fun observeAllNotes(): Flow<List<Note>> =
        noteDao.observeActive().map { list -> list.map { it.toDomain() } }

    fun observeNote(id: Long): Flow<Note?> =
        noteDao.observeById(id).map { it?.toDomain() }

    suspend fun getNote(id: Long): Note? = noteDao.getById(id)?.toDomain()

    /**
     * The code is trimmed and uppercased before lookup, so " ab12 " is looked up as "AB12".
     */
    suspend fun findByCollabCode(code: String): Note? =
        noteDao.getByCollabCode(code.trim().uppercase())?.toDomain()

    /**
     * A new note (id 0) gets createdAt and updatedAt set to now. An existing note keeps createdAt
     * and only gets a fresh updatedAt. Inserts return the DAO's insert result; updates return the
     * note's own id.
     */
    suspend fun upsert(note: Note): Long {
        val now = System.currentTimeMillis()
        val folderName = folderDisplayName(note.folderId, note.folderName)
        val entity = if (note.id == 0L) {
            note.copy(createdAt = now, updatedAt = now).toEntity(folderName)
        } else {
            note.copy(updatedAt = now).toEntity(folderName)
        }
        return if (entity.id == 0L) {
            noteDao.insert(entity)
        } else {
            noteDao.update(entity)
            entity.id
        }
    }

    suspend fun importAll(notes: List<Note>) {
        // Notes are written one by one. Each gets the import time as updatedAt, and also as
        // createdAt when its id is 0.
        notes.forEach { upsert(it) }
    }

    /**
     * A trashed note loses its pinned and favorite flags.
     */
    suspend fun moveToTrash(note: Note) {
        val now = System.currentTimeMillis()
        val folderName = folderDisplayName(note.folderId, note.folderName)
        noteDao.update(
            note.copy(
                deletedAt = now,
                pinned = false,
                isFavorite = false
            ).toEntity(folderName)
        )
    }

    /**
     * Only deletedAt is cleared, so pinned and favorite stay off after restore.
     */
    suspend fun restoreFromTrash(note: Note) {
        val folderName = folderDisplayName(note.folderId, note.folderName)
        noteDao.update(note.copy(deletedAt = null).toEntity(folderName))
    }

    suspend fun deleteForever(note: Note) {
        noteDao.deleteById(note.id)
    }

    suspend fun emptyTrash(): Int = noteDao.emptyAllTrash()

    suspend fun purgeTrashOlderThanDays(days: Long = TRASH_RETENTION_DAYS): Int {
        // With the 30-day default, the cutoff is now minus 30 × 86,400,000 = 2,592,000,000 ms.
        val cutoff = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L
        return noteDao.purgeTrashBefore(cutoff)
    }

    /**
     * Setting id to 0 makes upsert insert a new row with fresh timestamps. A null deletedAt means
     * a copy of a trashed note is active.
     */
    suspend fun duplicate(note: Note): Long =
        upsert(
            note.copy(
                id = 0L,
                title = note.title + " (копия)",
                createdAt = 0L,
                updatedAt = 0L,
                deletedAt = null
            )
        )

    suspend fun setPinned(note: Note, pinned: Boolean): Long =
        upsert(note.copy(pinned = pinned))

    suspend fun setFavorite(note: Note, favorite: Boolean): Long =
        upsert(note.copy(isFavorite = favorite))

    suspend fun assignFolder(note: Note, folderId: Long) {
        // An empty fallback means a missing folder, or folder id 0, gives an empty name.
        val name = folderDisplayName(folderId, "")
        upsert(note.copy(folderId = folderId, folderName = name))
    }

    /**
     * Deduplication is case-sensitive, so "Work" and "work" both appear, even though the tag
     * filter treats them as equal.
     */
    fun allTags(notes: List<Note>): List<String> =
        notes.flatMap { it.tags }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .sorted()

    // Folder id 0 means no folder; otherwise prefer the stored folder name.
    private suspend fun folderDisplayName(folderId: Long, fallback: String): String =
        if (folderId == 0L) "" else folderDao.getById(folderId)?.name ?: fallback

    companion object {
        /**
         * Default age in days for purgeTrashOlderThanDays.
         */
        const val TRASH_RETENTION_DAYS = 30L
    }
}
