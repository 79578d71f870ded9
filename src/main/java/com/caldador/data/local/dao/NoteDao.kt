/*
 * Runs Room queries over notes, where a NULL deletedAt marks an active note and a set one marks it
 * as trashed. Lists come as Flows that emit again when the table changes; single reads and writes
 * are suspend calls.
 */
package com.caldador.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.caldador.data.local.entity.NoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
    /**
     * Pinned notes come first, and each group lists the newest edit first; the title variant below
     * sorts by title, ignoring ASCII case.
     */
    @Query("SELECT * FROM notes WHERE deletedAt IS NULL ORDER BY pinned DESC, updatedAt DESC")
    fun observeActive(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE deletedAt IS NULL ORDER BY pinned DESC, title COLLATE NOCASE")
    fun observeActiveByTitle(): Flow<List<NoteEntity>>

    /**
     * The query sits between % wildcards as a bound parameter, so an empty query matches every
     * active note; pinning plays no part in this order.
     */
    @Query(
        "SELECT * FROM notes WHERE deletedAt IS NULL AND (title LIKE '%' || :query || '%' " +
            "OR content LIKE '%' || :query || '%' OR tagsCsv LIKE '%' || :query || '%') ORDER BY updatedAt DESC"
    )
    fun searchActive(query: String): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE deletedAt IS NULL AND isFavorite = 1 ORDER BY updatedAt DESC")
    fun observeFavorites(): Flow<List<NoteEntity>>

    /**
     * Returns the most recently edited active note, or null when none is active.
     */
    @Query("SELECT * FROM notes WHERE deletedAt IS NULL ORDER BY updatedAt DESC LIMIT 1")
    suspend fun getLastActive(): NoteEntity?

    @Query("SELECT * FROM notes WHERE deletedAt IS NOT NULL ORDER BY deletedAt DESC")
    fun observeTrash(): Flow<List<NoteEntity>>

    @Query(
        "SELECT * FROM notes WHERE deletedAt IS NOT NULL AND (title LIKE '%' || :query || '%' " +
            "OR content LIKE '%' || :query || '%' OR tagsCsv LIKE '%' || :query || '%') ORDER BY deletedAt DESC"
    )
    fun searchTrash(query: String): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE id = :id")
    fun observeById(id: Long): Flow<NoteEntity?>

    @Query("SELECT * FROM notes WHERE id = :id")
    suspend fun getById(id: Long): NoteEntity?

    @Query("SELECT * FROM notes WHERE collabCode = :code LIMIT 1")
    suspend fun getByCollabCode(code: String): NoteEntity?

    @Insert
    suspend fun insert(note: NoteEntity): Long

    @Update
    suspend fun update(note: NoteEntity)

    @Query("DELETE FROM notes WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM notes WHERE deletedAt IS NOT NULL")
    suspend fun emptyAllTrash(): Int

    /**
     * Deletes trashed notes whose deletedAt is strictly below cutoff, in the same units, and
     * returns how many rows went.
     */
    @Query("DELETE FROM notes WHERE deletedAt IS NOT NULL AND deletedAt < :cutoff")
    suspend fun purgeTrashBefore(cutoff: Long): Int
}
