/*
 * Writes a zip backup of every note when auto backup is on. The file goes into the user-chosen
 * document tree folder if one is set, otherwise into app-private storage. run takes one snapshot
 * of the notes flow and names the file by a minute-level timestamp. It reports either that name or
 * the error as a Result. Only the private-storage path prunes old zips, keeping the ten newest.
 */
package com.caldador.util

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.caldador.data.repository.NoteRepository
import com.caldador.domain.model.UserSettings
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first

object AutoBackupRunner {
    private val stampFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US)

    suspend fun run(
        context: Context,
        noteRepository: NoteRepository,
        settings: UserSettings
    ): Result<String> {
        // A disabled setting yields success carrying the text "disabled", not a failure, so
        // success alone doesn't mean a file was written.
        if (!settings.autoBackupEnabled) return Result.success("disabled")

        // first() takes the current list and stops collecting.
        val notes = noteRepository.observeAllNotes().first()
        val stamp = stampFormat.format(Date())
        // Two runs within the same minute get the same name, and in private storage the second
        // overwrites the first.
        val fileName = "caldador_$stamp.zip"

        return try {
            val folderUri = settings.autoBackupFolderUri
            if (folderUri.isNotBlank()) {
                val tree = DocumentFile.fromTreeUri(context, Uri.parse(folderUri))
                    ?: return Result.failure(IllegalStateException("Папка недоступна"))
                val file = tree.createFile("application/zip", fileName)
                    ?: return Result.failure(IllegalStateException("Не удалось создать файл"))
                // The use block closes the stream. A null stream skips the block and reaches the
                // failure after the elvis operator.
                context.contentResolver.openOutputStream(file.uri)?.use { output ->
                    BackupManager.writeBackupZip(notes, output)
                } ?: return Result.failure(IllegalStateException("Нет доступа к записи"))
            } else {
                val dir = File(context.filesDir, "backups/auto").apply { mkdirs() }
                val file = File(dir, fileName)
                FileOutputStream(file).use { output ->
                    BackupManager.writeBackupZip(notes, output)
                }
                trimOldBackups(dir, keep = 10)
            }
            Result.success(fileName)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Keeps the keep most recently modified zip files and deletes the rest. Non-zip files are left
     * alone, and a null listing does nothing.
     */
    private fun trimOldBackups(dir: File, keep: Int) {
        dir.listFiles()
            ?.filter { it.extension == "zip" }
            ?.sortedByDescending { it.lastModified() }
            ?.drop(keep)
            ?.forEach { it.delete() }
    }
}
