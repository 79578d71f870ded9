/*
 * Reads and writes saved versions of a note through the DAO, turning each stored entity into a
 * domain NoteVersion. Automatic snapshots are skipped for a note id of 0, for content and format
 * matching the latest version, or when that version is under five minutes old; otherwise the
 * oldest versions are pruned before inserting. Manual snapshots skip only the note id 0 check and
 * neither compare nor prune.
 */
package com.caldador.data.repository

import com.caldador.data.local.dao.NoteVersionDao
import com.caldador.data.local.entity.NoteVersionEntity
import com.caldador.domain.model.NoteVersion
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NoteVersionRepository @Inject constructor(
    private val versionDao: NoteVersionDao,
) {
    suspend fun listVersions(noteId: Long): List<NoteVersion> =
        versionDao.listForNote(noteId, limit = 30).map { it.toDomain() }

    suspend fun getVersion(id: Long): NoteVersion? = versionDao.getById(id)?.toDomain()

    suspend fun snapshotIfNeeded(noteId: Long, content: String, formatJson: String?) {
        if (noteId == 0L) return
        val latest = versionDao.listForNote(noteId, limit = 1).firstOrNull()
        val now = System.currentTimeMillis()
        if (latest != null) {
            if (latest.content == content && latest.formatJson == formatJson) return
            // SNAPSHOT_INTERVAL_MS is 300,000 ms, so a change saved four minutes after the latest
            // version makes no new snapshot.
            if (now - latest.createdAt < SNAPSHOT_INTERVAL_MS) return
        }
        val count = versionDao.countForNote(noteId)
        if (count >= MAX_VERSIONS) {
            // Makes room so the insert below ends at MAX_VERSIONS: with 27 stored, overflow is 3,
            // leaving 24, then 25 after inserting.
            val overflow = count - MAX_VERSIONS + 1
            val oldest = versionDao.oldestForNote(noteId, limit = overflow)
            oldest.forEach { versionDao.deleteById(it.id) }
        }
        versionDao.insert(
            NoteVersionEntity(
                noteId = noteId,
                content = content,
                formatJson = formatJson.orEmpty(),
                createdAt = now,
            )
        )
    }

    /**
     * Unlike snapshotIfNeeded, this adds to the version count without pruning.
     */
    suspend fun saveManualSnapshot(noteId: Long, content: String, formatJson: String?) {
        if (noteId == 0L) return
        versionDao.insert(
            NoteVersionEntity(
                noteId = noteId,
                content = content,
                formatJson = formatJson.orEmpty(),
                createdAt = System.currentTimeMillis(),
            )
        )
    }

    private fun NoteVersionEntity.toDomain() =
        NoteVersion(
            id = id,
            noteId = noteId,
            content = content,
            formatJson = formatJson,
            createdAt = createdAt,
        )

    companion object {
        private const val MAX_VERSIONS = 25
        private const val SNAPSHOT_INTERVAL_MS = 300_000L
    }
}
