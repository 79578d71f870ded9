package com.caldador.ui.settings

import android.content.Context
import android.net.Uri
import com.caldador.util.BackupManager

/** Restaura un backup desde [uri] y reimporta las notas. */
private class SettingsViewModelRestore(
    private val context: Context,
    private val uri: Uri,
    private val viewModel: SettingsViewModel
) {
    /**
     * Runs as a suspend call, so callers must launch it from a coroutine; if reading the backup
     * throws, importAll is never reached and existing notes stay untouched.
     */
    suspend fun restore() {
        val notes = BackupManager.restoreBackup(context, uri)
        // Import happens only after the whole backup has been read, never with a partial list.
        viewModel.noteRepository.importAll(notes)
    }
}
