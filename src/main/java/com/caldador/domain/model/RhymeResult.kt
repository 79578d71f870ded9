package com.caldador.domain.model

/**
 * Ending holds the part of the word the match was measured on, and matchLength is its matched
 * length.
 */
data class RhymeResult(
    val word: String,
    val ending: String,
    /** Длина совпадающего окончания. */
    val matchLength: Int,
    /** true = exact-рифма, false = ассонанс / приблизительная. */
    val isExact: Boolean,
)
