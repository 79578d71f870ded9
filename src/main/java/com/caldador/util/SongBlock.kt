package com.caldador.util

/**
 * One block of a song: its index, an optional label, and its body and raw text.
 */
data class SongBlock(
    val index: Int,
    val label: String?,
    val body: String,
    val raw: String,
)
