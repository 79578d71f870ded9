/*
 * Defines the selectable paper looks. Each entry sets a title, background, text and hint colors, a
 * drawing pattern and a line color. Entries that leave out pattern get PLAIN, and entries that
 * leave out lineColor get the shared default. fromOrdinal turns an integer index back into an
 * entry by its position in declaration order.
 */
package com.caldador.domain.model

import androidx.compose.ui.graphics.Color

/**
 * Only pattern and lineColor are optional, so every entry must supply title, background, textColor
 * and hintColor.
 */
enum class PaperStyle(
    val title: String,
    val background: Color,
    val textColor: Color,
    val hintColor: Color,
    val pattern: PaperPattern = PaperPattern.PLAIN,
    /** Цвет линий/сетки/точек для линованной бумаги */
    val lineColor: Color = Color(0x33000000),
) {
    /**
     * Sits at index 0 and is also the fallback that fromOrdinal returns for any index outside
     * 0..16.
     */
    CREAM(
        title = "Кремовая",
        background = Color(0xFFFFFCF5),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
    ),
    WHITE(
        title = "Белая",
        background = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
    ),
    GRAY(
        title = "Серая",
        background = Color(0xFFF0F0EB),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF757575),
    ),
    PARCHMENT(
        title = "Пергамент",
        background = Color(0xFFF4E8D0),
        textColor = Color(0xFF3E2723),
        hintColor = Color(0xFF8D6E63),
        lineColor = Color(0x338D6E63),
    ),
    MINT(
        title = "Мятная",
        background = Color(0xFFEEF7F0),
        textColor = Color(0xFF1B3D2F),
        hintColor = Color(0xFF6B8F7A),
        lineColor = Color(0x336B8F7A),
    ),
    SKY(
        title = "Небесная",
        background = Color(0xFFE8F2FC),
        textColor = Color(0xFF0D2B4E),
        hintColor = Color(0xFF5C7A9E),
        lineColor = Color(0x335C7A9E),
    ),
    BLUSH(
        title = "Розовая",
        background = Color(0xFFFFF0F3),
        textColor = Color(0xFF4A2030),
        hintColor = Color(0xFF9E7A85),
        lineColor = Color(0x339E7A85),
    ),
    LAVENDER(
        title = "Лиловая",
        background = Color(0xFFF3EEFA),
        textColor = Color(0xFF2E1F47),
        hintColor = Color(0xFF7A6B8F),
        lineColor = Color(0x337A6B8F),
    ),
    LEMON(
        title = "Лимонная",
        background = Color(0xFFFFFDE7),
        textColor = Color(0xFF3E3A1A),
        hintColor = Color(0xFF8A8660),
        lineColor = Color(0x338A8660),
    ),
    /**
     * At index 9 this is the last PLAIN entry, and every entry from RULED at index 10 onward sets
     * its own pattern.
     */
    GRAPHITE(
        title = "Графит",
        background = Color(0xFF2C2C2C),
        textColor = Color(0xFFE8E8E8),
        hintColor = Color(0xFF9E9E9E),
        lineColor = Color(0x44FFFFFF),
    ),

    // === Бумага со структурой ===
    RULED(
        title = "В линейку",
        background = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
        pattern = PaperPattern.RULED,
        lineColor = Color(0xFFB0BEC5),
    ),
    GRID(
        title = "В клетку",
        background = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
        pattern = PaperPattern.GRID,
        lineColor = Color(0xFF90CAF9),
    ),
    /**
     * Uses the same background as CREAM but draws the DOTS pattern over it.
     */
    DOTS(
        title = "В точку",
        background = Color(0xFFFFFCF5),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
        pattern = PaperPattern.DOTS,
        lineColor = Color(0xFFBCAAA4),
    ),
    MUSIC(
        title = "Нотный стан",
        background = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
        pattern = PaperPattern.MUSIC,
        lineColor = Color(0xFF424242),
    ),
    CORNELL(
        title = "Корнелл",
        background = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
        pattern = PaperPattern.CORNELL,
        lineColor = Color(0xFFEF9A9A),
    ),
    CALLIGRAPHY(
        title = "Косая линейка",
        background = Color(0xFFFFF8E1),
        textColor = Color(0xFF3E2723),
        hintColor = Color(0xFF8D6E63),
        pattern = PaperPattern.CALLIGRAPHY,
        lineColor = Color(0x33FF8F00),
    ),
    MARGIN(
        title = "С полями",
        background = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E),
        pattern = PaperPattern.MARGIN,
        lineColor = Color(0xFFE57373),
    ),
    /**
     * This semicolon closes the entry list, and Kotlin requires it because the companion object
     * follows.
     */
    ;

    companion object {
        /**
         * Looks up an entry by position, so fromOrdinal(3) gives PARCHMENT, fromOrdinal(16) gives
         * MARGIN, and both -1 and 17 give CREAM. Adding, removing or reordering entries changes
         * which style an existing integer maps to.
         */
        fun fromOrdinal(ordinal: Int): PaperStyle =
            PaperStyle.entries.getOrElse(ordinal) { CREAM }
    }
}
