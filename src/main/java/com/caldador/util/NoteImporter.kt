/*
 * Reads a content URI as UTF-8 text and wraps it in a new Note, returning null when the resolver
 * gives no stream.
 */
package com.caldador.util

import android.content.Context
import android.net.Uri
import com.caldador.domain.model.Note
import java.io.BufferedReader
import java.io.InputStreamReader

object NoteImporter {

    /** Читает текстовый файл (.txt) в UTF-8. */
    fun readTxt(context: Context, uri: Uri): Note? {
        val text = context.contentResolver.openInputStream(uri)?.use { stream ->
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).readText()
        } ?: return null

        // The title is the first non-blank line, cut to 48 characters before trimming, so leading
        // spaces count against the limit.
        val title = text.lineSequence()
            .firstOrNull { it.isNotBlank() }
            ?.take(48)
            ?.trim()
            ?: "Без названия"

        return Note(
            title = title,
            content = text,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis(),
        )
    }
}
