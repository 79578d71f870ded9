package com.caldador

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test stand-in for the platform's PDF renderer, which Robolectric lacks: a page is a Canvas that
 * keeps the lines of text drawn on it, and writeTo writes those lines.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val text = StringBuilder()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page =
        PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }
            .newInstance(object : Canvas() {
                override fun drawText(s: String, x: Float, y: Float, paint: Paint) { text.appendLine(s) }
            }, info)

    @Implementation
    fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    fun writeTo(out: OutputStream) = out.write(text.toString().toByteArray())
}
