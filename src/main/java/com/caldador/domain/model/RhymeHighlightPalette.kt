/*
 * Holds named color sets for rhyme highlighting. colors() maps each palette to its list, and
 * fromOrdinal recovers a palette from an integer index, with CLASSIC as the fallback.
 */
package com.caldador.domain.model

import androidx.compose.ui.graphics.Color

enum class RhymeHighlightPalette(val title: String) {
    CLASSIC("Классика"),
    PASTEL("Пастель"),
    NEON("Неон"),
    WARM("Тёплая");

    /**
     * Every branch returns exactly eight colors in a fixed order, so valid indexes are 0..7. The
     * when must cover all four entries, so adding a palette also needs a new branch here.
     */
    fun colors(): List<Color> = when (this) {
        CLASSIC -> listOf(
            Color(0x33E57373),
            Color(0x3381C784),
            Color(0x3364B5F6),
            Color(0x33FFB74D),
            Color(0x33BA68C8),
            Color(0x334DB6AC),
            Color(0x33F06292),
            Color(0x339575CD),
        )
        PASTEL -> listOf(
            Color(0x44FFCDD2),
            Color(0x44C8E6C9),
            Color(0x44BBDEFB),
            Color(0x44FFE0B2),
            Color(0x44E1BEE7),
            Color(0x44B2DFDB),
            Color(0x44F8BBD0),
            Color(0x44D1C4E9),
        )
        NEON -> listOf(
            Color(0x5500E5FF),
            Color(0x5576FF03),
            Color(0x55FFEA00),
            Color(0x55FF1744),
            Color(0x55D500F9),
            Color(0x5500B0FF),
            Color(0x55FF9100),
            Color(0x551B5E20),
        )
        WARM -> listOf(
            Color(0x44FFAB91),
            Color(0x44FFCC80),
            Color(0x44FFE082),
            Color(0x44EF9A9A),
            Color(0x44CE93D8),
            Color(0x44A5D6A7),
            Color(0x44FF8A65),
            Color(0x44BCAAA4),
        )
    }

    companion object {
        /**
         * Any out-of-range value, including a negative one, gives CLASSIC, so fromOrdinal(2) is
         * NEON and fromOrdinal(4) is CLASSIC.
         */
        fun fromOrdinal(value: Int): RhymeHighlightPalette =
            entries.getOrElse(value) { CLASSIC }
    }
}
