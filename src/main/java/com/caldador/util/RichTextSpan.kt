package com.caldador.util

/**
 * Marks a range of text from start to end with a combined RichTextFlags bitmask.
 */
data class RichTextSpan(
    val start: Int,
    val end: Int,
    val flags: Int,
)
