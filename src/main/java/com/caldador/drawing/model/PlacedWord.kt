package com.caldador.drawing.model

/** Text placed on the canvas (not ink). */
data class PlacedWord(
    val text: String,
    val x: Float,
    val y: Float,
    val fontSizePx: Float,
    val colorArgb: Long = 0xFF000000,
)
