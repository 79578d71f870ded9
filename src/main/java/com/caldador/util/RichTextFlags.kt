package com.caldador.util

/**
 * Bit flags for text styles, each a distinct power of two, so they combine with bitwise or.
 */
object RichTextFlags {
    const val BOLD = 1 shl 0
    const val ITALIC = 1 shl 1
    const val UNDERLINE = 1 shl 2
    const val STRIKE = 1 shl 3
    const val HIGHLIGHT = 1 shl 4
    const val CODE = 1 shl 5
}
