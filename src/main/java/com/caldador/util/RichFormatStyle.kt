package com.caldador.util

/**
 * Names each formatting style and binds it to its single-bit value from RichTextFlags, so several
 * styles fit in one Int.
 */
enum class RichFormatStyle(val flag: Int) {
    BOLD(RichTextFlags.BOLD),
    ITALIC(RichTextFlags.ITALIC),
    UNDERLINE(RichTextFlags.UNDERLINE),
    STRIKE(RichTextFlags.STRIKE),
    HIGHLIGHT(RichTextFlags.HIGHLIGHT),
    CODE(RichTextFlags.CODE),
}
