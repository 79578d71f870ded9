/*
 * Draws a note onto a single 595×842-point PDF page in the app cache, then shares it through a
 * FileProvider URI and a chooser.
 */
package com.caldador.util

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.caldador.R
import com.caldador.domain.model.Note
import java.io.File

object PdfExporter {
    fun sharePdf(context: Context, note: Note) {
        val title = note.listTitle()
        val file = File(context.cacheDir, "${title.replace(Regex("[\\\\/:*?\"<>|]"), "_")}.pdf")
        val pdf = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
        val page = pdf.startPage(pageInfo)
        val paint = Paint().apply { textSize = 12f }
        var y = 40f
        paint.isFakeBoldText = true
        page.canvas.drawText(title, 40f, y, paint)
        y += 24f
        paint.isFakeBoldText = false
        // Lines sit 16 points apart starting at y=64, and everything after y passes 800 is
        // skipped, so at most 47 lines appear. Each line is cut to 90 characters with no wrapping.
        note.content.lines().forEach { line ->
            if (y > 800f) return@forEach
            page.canvas.drawText(line.take(90), 40f, y, paint)
            y += 16f
        }
        pdf.finishPage(page)
        // close sits in finally so the document is released even when writing fails.
        try {
            file.outputStream().use { pdf.writeTo(it) }
        } finally {
            pdf.close()
        }

        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.export_pdf)))
    }
}
