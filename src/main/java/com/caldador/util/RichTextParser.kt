/*
 * Turns lightweight marked-up text into an AnnotatedString: "**text**" becomes bold and "*text*"
 * becomes italic, both in baseColor, and every other character is copied as it is. The text is
 * scanned left to right, with i always pointing at the next unread character.
 */
package com.caldador.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

object RichTextParser {
    fun toAnnotated(text: String, baseColor: Color): AnnotatedString {
        val builder = AnnotatedString.Builder()
        var i = 0
        while (i < text.length) {
            when {
                text.startsWith("**", i) -> {
                    val end = text.indexOf("**", i + 2)
                    // With no closing marker, indexOf returns -1, so this test fails and the
                    // current character is appended as plain text.
                    if (end > i) {
                        builder.pushStyle(
                            SpanStyle(color = baseColor, fontWeight = FontWeight.Bold)
                        )
                        // The inner text is appended unparsed, so markers inside a bold or italic
                        // run are not nested and appear literally.
                        builder.append(text.substring(i + 2, end))
                        builder.pop()
                        i = end + 2
                        continue
                    }
                }
                // For example, "a *b* c" gives "a ", an italic "b", then " c".
                text.startsWith("*", i) && !text.startsWith("**", i) -> {
                    val end = text.indexOf('*', i + 1)
                    if (end > i) {
                        builder.pushStyle(
                            SpanStyle(color = baseColor, fontStyle = FontStyle.Italic)
                        )
                        builder.append(text.substring(i + 1, end))
                        builder.pop()
                        i = end + 1
                        continue
                    }
                }
            }
            builder.append(text[i].toString())
            i++
        }
        return builder.toAnnotatedString()
    }
}
