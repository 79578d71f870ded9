/*
 * Per-line meter result: zero-based line index, match flag and syllable count.
 */
package com.caldador.util

data class MeterLineInfo(
    val lineIndex: Int,
    val matchesMeter: Boolean,
    val syllableCount: Int,
)
