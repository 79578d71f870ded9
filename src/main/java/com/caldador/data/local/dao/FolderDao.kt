/*
 * Gives Room access to the folders table, plus two queries on notes for folder handling: counting
 * a folder's notes that are not in the trash, and moving notes out of a folder.
 */
package com.caldador.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.caldador.data.local.entity.FolderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderDao {
    @Query("SELECT * FROM folders ORDER BY sortOrder")
    fun observeAll(): Flow<List<FolderEntity>>

    @Query("SELECT COUNT(*) FROM notes WHERE folderId = :folderId AND deletedAt IS NULL")
    suspend fun countNotesInFolder(folderId: Long): Int

    @Query("SELECT * FROM folders WHERE id = :id")
    suspend fun getById(id: Long): FolderEntity?

    @Insert
    suspend fun insert(folder: FolderEntity): Long

    @Update
    suspend fun update(folder: FolderEntity)

    @Query("DELETE FROM folders WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Resets notes to the no-folder pair, id 0 and an empty name, including trashed notes, which
     * countNotesInFolder skips.
     */
    @Query("UPDATE notes SET folderId = 0, folderName = '' WHERE folderId = :folderId")
    suspend fun clearNotesFolder(folderId: Long)
}
