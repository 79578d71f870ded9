/*
 * Holds the word, line and verse counts produced by TextStatsCalculator.
 */
package com.caldador.util

data class TextStats(
    val words: Int,
    val lines: Int,
    val verses: Int,
)
