/*
 * Maps folder entities from the DAO to TextFolder models, either as a live stream or as one-off
 * snapshots with note counts, and handles create, rename and delete.
 */
package com.caldador.data.repository

import com.caldador.data.local.dao.FolderDao
import com.caldador.data.local.entity.FolderEntity
import com.caldador.domain.model.TextFolder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class FolderRepository @Inject constructor(
    private val folderDao: FolderDao,
) {
    fun observeFolders(): Flow<List<TextFolder>> =
        folderDao.observeAll().map { list ->
            list.map { e -> TextFolder(id = e.id, name = e.name) }
        }

    suspend fun listWithCounts(): List<TextFolder> {
        // Takes only the current emission, so the result is a snapshot that does not update later.
        val raw = folderDao.observeAll().first()
        return raw.map { e ->
            TextFolder(
                id = e.id,
                name = e.name,
                noteCount = folderDao.countNotesInFolder(e.id),
            )
        }
    }

    suspend fun getFolderName(id: Long): String {
        // Id 0 skips the query; an unknown id also yields an empty name.
        if (id == 0L) return ""
        return folderDao.getById(id)?.name.orEmpty()
    }

    suspend fun createFolder(name: String): Long {
        val trimmed = name.trim()
        require(trimmed.isNotEmpty()) { "Имя папки пустое" }
        // Creation time in milliseconds is the sort order, so newer folders get larger values.
        val order = System.currentTimeMillis()
        return folderDao.insert(FolderEntity(name = trimmed, sortOrder = order))
    }

    suspend fun renameFolder(id: Long, newName: String) {
        // An unknown id is silently ignored.
        folderDao.getById(id)?.let { folderDao.update(it.copy(name = newName.trim())) }
    }

    suspend fun deleteFolder(id: Long) {
        // Detach notes from the folder before removing it
        folderDao.clearNotesFolder(id)
        folderDao.deleteById(id)
    }
}
