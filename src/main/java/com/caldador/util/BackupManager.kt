/*
 * Packs notes into a zip archive and reads them back: each note's text becomes its own UTF-8 entry
 * under notes/, and every other field goes into one JSON manifest entry written after all note
 * entries. createBackup opens the destination through the content resolver and hands the stream to
 * writeBackupZip. restoreBackup first reads every entry into memory, then builds notes from the
 * manifest records, matching each record to its text by the stored file path, so entry order in
 * the archive does not matter.
 */
package com.caldador.util

import android.content.Context
import android.net.Uri
import com.caldador.domain.model.Note
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Utwory zapisywane jako `notes/<id>.txt`, lista plików –
 * `manifest.json` ze wszystkimi metadanymi (tytuły, tagi, daty, przypięcie, folder).
 */
object BackupManager {

    private const val MANIFEST = "manifest.json"

    fun createBackup(context: Context, notes: List<Note>, targetUri: Uri) {
        // If the resolver returns null, the block is skipped and nothing is written, with no error
        // raised.
        context.contentResolver.openOutputStream(targetUri)?.use { out ->
            writeBackupZip(notes, out)
        }
    }

    fun writeBackupZip(notes: List<Note>, out: OutputStream) {
        // Closing the zip stream also closes the buffered wrapper and the caller's stream.
        ZipOutputStream(out.buffered()).use { zip ->
            val manifest = JSONArray()
            notes.forEach { note ->
                val fileName = "notes/${note.id}.txt"
                manifest.put(
                    JSONObject()
                        .put("id", note.id)
                        .put("title", note.title)
                        .put("createdAt", note.createdAt)
                        .put("updatedAt", note.updatedAt)
                        .put("tags", JSONArray(note.tags))
                        .put("pinned", note.pinned)
                        .put("folder", note.folderName)
                        .put("folderId", note.folderId)
                        .put("file", fileName)
                        .put("formatJson", note.formatJson)
                        .put("drawingJson", note.drawingJson),
                )
                zip.putNextEntry(ZipEntry(fileName))
                zip.write(note.content.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
            zip.putNextEntry(ZipEntry(MANIFEST))
            // The manifest is indented two spaces per level.
            zip.write(manifest.toString(2).toByteArray(Charsets.UTF_8))
            zip.closeEntry()
        }
    }

    /** Odtwarza utwory z id=0. */
    fun restoreBackup(context: Context, sourceUri: Uri): List<Note> {
        val result = mutableListOf<Note>()
        // Keys are full entry names such as notes/7.txt, which are the same strings stored under
        // "file" in the manifest.
        val contents = mutableMapOf<String, String>()
        var manifest: JSONArray? = null
        context.contentResolver.openInputStream(sourceUri)?.use { input ->
            ZipInputStream(input.buffered()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    // readBytes stops at the end of the current entry, so each entry's bytes are
                    // read on their own.
                    val data = zip.readBytes().toString(Charsets.UTF_8)
                    if (entry.name == MANIFEST) manifest = JSONArray(data)
                    else if (entry.name.startsWith("notes/")) contents[entry.name] = data
                    zip.closeEntry()
                    entry = zip.nextEntry
                }
            }
        }
        // Without a manifest the result is empty, even if note text entries were found.
        val arr = manifest ?: return result
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // file, title, createdAt and updatedAt are required, and getString or getLong throws
            // if one is missing; the other fields fall back to defaults, so a record without
            // "pinned" restores as unpinned with folderId 0.
            val file = o.getString("file")
            val tagsArr = o.optJSONArray("tags") ?: JSONArray()
            result += Note(
                id = 0L,
                title = o.getString("title"),
                content = contents[file] ?: "",
                createdAt = o.getLong("createdAt"),
                updatedAt = o.getLong("updatedAt"),
                tags = (0 until tagsArr.length()).map { t -> tagsArr.getString(t) },
                pinned = o.optBoolean("pinned", false),
                folderId = o.optLong("folderId", 0L),
                folderName = o.optString("folder", ""),
                formatJson = o.optString("formatJson", ""),
                drawingJson = o.optString("drawingJson", ""),
            )
        }
        return result
    }
}
