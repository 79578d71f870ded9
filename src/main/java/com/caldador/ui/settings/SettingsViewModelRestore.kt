package com.caldador.ui.settings

import android.content.Context
import android.net.Uri
import com.caldador.data.repository.NoteRepository
import com.caldador.util.BackupManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Restaura un backup desde [uri] y reimporta las notas.
 * Runs as a suspend call, so callers must launch it from a coroutine; if reading the backup
 * throws, importAll is never reached and existing notes stay untouched.
 */
internal suspend fun performRestore(context: Context, uri: Uri, noteRepository: NoteRepository) {
    val notes = withContext(Dispatchers.IO) { BackupManager.restoreBackup(context, uri) }
    // Import happens only after the whole backup has been read, never with a partial list.
    noteRepository.importAll(notes)
}
