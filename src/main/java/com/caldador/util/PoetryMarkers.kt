/*
 * Helpers for poem markup: detecting // comment lines and finding each caesura character as a
 * one-character range. JvmName fixes the Java class name.
 */
@file:JvmName("PoetryMarkersKt")

package com.caldador.util

/** Маркер цезуры внутри строки. */
const val CAESURA_MARKER = " │ "

object PoetryMarkers {

    fun isCommentLine(line: String): Boolean = line.trim().startsWith("//")

    /** Диапазоны символа «│» в тексте. */
    fun caesuraRanges(text: String): List<IntRange> {
        val ranges = mutableListOf<IntRange>()
        var start = 0
        while (start < text.length) {
            val idx = text.indexOf('│', start)
            if (idx < 0) break
            ranges += idx..idx
            start = idx + 1
        }
        return ranges
    }
}
