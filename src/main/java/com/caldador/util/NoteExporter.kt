/*
 * Shares a note through the Android chooser as a UTF-8 .txt file in the app cache, exposed through
 * a FileProvider. Both entry points build the same header: the title or a fallback, a dash
 * underline of at most 40 characters, then a blank line. shareAsTxt appends the raw content, while
 * sharePlainText appends PlainTextCleaner's output, which is also sent as EXTRA_TEXT.
 */
package com.caldador.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.caldador.R
import com.caldador.domain.model.Note
import java.io.File

object NoteExporter {
    fun shareAsTxt(context: Context, note: Note) {
        val base = note.listTitle().takeIf { it.isNotBlank() } ?: "Без названия"
        val text = buildString {
            append(base)
            append('\n')
            append("—".repeat(minOf(base.length, 40)))
            append('\n')
            append('\n')
            append(note.content)
        }
        shareTextFile(context, base, text, note.content, R.string.export_txt)
    }

    fun sharePlainText(context: Context, note: Note) {
        val base = note.listTitle().takeIf { it.isNotBlank() } ?: "Без названия"
        val body = PlainTextCleaner.exportBody(note)
        val text = buildString {
            append(base)
            append('\n')
            append("—".repeat(minOf(base.length, 40)))
            append('\n')
            append('\n')
            append(body)
        }
        shareTextFile(context, base, text, body, R.string.export_plain_text)
    }

    private fun shareTextFile(
        context: Context,
        base: String,
        fileBody: String,
        extraText: String,
        chooserTitleRes: Int,
    ) {
        // Characters not allowed in file names become underscores, and the name is cut to 64
        // characters. A blank result falls back to "text". Notes whose titles clean to the same
        // name overwrite the same cache file.
        val safeName = base.replace(Regex("[\\\\/:*?\"<>|]"), "_").take(64).ifBlank { "text" }
        val file = File(context.cacheDir, "$safeName.txt")
        file.writeText(fileBody, Charsets.UTF_8)
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, base)
            putExtra(Intent.EXTRA_TEXT, extraText)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, context.getString(chooserTitleRes)))
    }
}
