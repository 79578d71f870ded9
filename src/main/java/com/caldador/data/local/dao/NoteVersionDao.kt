/*
 * Stores snapshots of a note's content and formatting: it lists them newest or oldest first up to
 * a limit, counts them, and gets, deletes and inserts single rows.
 */
package com.caldador.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldador.data.local.entity.NoteVersionEntity

@Dao
interface NoteVersionDao {
    /**
     * Ties on createdAt fall back to id, so versions with the same timestamp still come in a fixed
     * order.
     */
    @Query("SELECT * FROM note_versions WHERE noteId = :noteId ORDER BY createdAt DESC, id DESC LIMIT :limit")
    suspend fun listForNote(noteId: Long, limit: Int): List<NoteVersionEntity>

    @Query("SELECT * FROM note_versions WHERE noteId = :noteId ORDER BY createdAt, id LIMIT :limit")
    suspend fun oldestForNote(noteId: Long, limit: Int): List<NoteVersionEntity>

    @Query("SELECT COUNT(*) FROM note_versions WHERE noteId = :noteId")
    suspend fun countForNote(noteId: Long): Int

    @Query("SELECT * FROM note_versions WHERE id = :id")
    suspend fun getById(id: Long): NoteVersionEntity?

    @Query("DELETE FROM note_versions WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Insert
    suspend fun insert(version: NoteVersionEntity): Long
}
