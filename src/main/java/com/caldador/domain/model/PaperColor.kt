/*
 * Defines the choices for how a note page looks. Each entry bundles a display title with
 * background, text, hint and line colors as Compose Color values. Ten entries have no prefix and
 * twenty-one start with THEME_, but all sit in one enum, so a single ordinal can index either
 * kind. fromOrdinal turns an integer back into an entry and falls back to CREAM for any index
 * outside the 31 declared entries. Declaration order is therefore what ties a number to a color.
 */
package com.caldador.domain.model

import androidx.compose.ui.graphics.Color

/**
 * Colors are Compose ARGB values. When an entry omits lineColor, it gets black at alpha 0x33 (51
 * of 255, about 20% opacity). CREAM, WHITE, GRAY and THEME_LIGHT rely on that default.
 */
enum class PaperColor(
    val title: String,
    val background: Color,
    val textColor: Color,
    val hintColor: Color,
    val lineColor: Color = Color(0x33000000)
) {
    /**
     * CREAM sits at ordinal 0 and is also the fallback in fromOrdinal, so index 0 and any
     * out-of-range index resolve to the same entry.
     */
    CREAM(
        title = "Кремовая",
        background = Color(0xFFFFFCF5),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E)
    ),
    WHITE(
        title = "Белая",
        background = Color(0xFFFFFFFF),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF9E9E9E)
    ),
    GRAY(
        title = "Серая",
        background = Color(0xFFF0F0EB),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF757575)
    ),
    PARCHMENT(
        title = "Пергамент",
        background = Color(0xFFF4E8D0),
        textColor = Color(0xFF3E2723),
        hintColor = Color(0xFF8D6E63),
        lineColor = Color(0x338D6E63)
    ),
    MINT(
        title = "Мятная",
        background = Color(0xFFEEF7F0),
        textColor = Color(0xFF1B3D2F),
        hintColor = Color(0xFF6B8F7A),
        lineColor = Color(0x336B8F7A)
    ),
    SKY(
        title = "Небесная",
        background = Color(0xFFE8F2FC),
        textColor = Color(0xFF0D2B4E),
        hintColor = Color(0xFF5C7A9E),
        lineColor = Color(0x335C7A9E)
    ),
    BLUSH(
        title = "Розовая",
        background = Color(0xFFFFF0F3),
        textColor = Color(0xFF4A2030),
        hintColor = Color(0xFF9E7A85),
        lineColor = Color(0x339E7A85)
    ),
    LAVENDER(
        title = "Лиловая",
        background = Color(0xFFF3EEFA),
        textColor = Color(0xFF2E1F47),
        hintColor = Color(0xFF7A6B8F),
        lineColor = Color(0x337A6B8F)
    ),
    LEMON(
        title = "Лимонная",
        background = Color(0xFFFFFDE7),
        textColor = Color(0xFF3E3A1A),
        hintColor = Color(0xFF8A8660),
        lineColor = Color(0x338A8660)
    ),
    /**
     * GRAPHITE pairs a near-black background with light text and uses white lines at alpha 0x44
     * (68 of 255, about 27%). THEME_DARK uses the same line value.
     */
    GRAPHITE(
        title = "Графит",
        background = Color(0xFF2C2C2C),
        textColor = Color(0xFFE8E8E8),
        hintColor = Color(0xFF9E9E9E),
        lineColor = Color(0x44FFFFFF)
    ),
    /**
     * THEME_LIGHT is the first THEME_ entry, at ordinal 10, and the only one that keeps the
     * default black line color.
     */
    THEME_LIGHT(
        title = "Тема: светлая",
        background = Color(0xFFF2F2F2),
        textColor = Color(0xFF1A1A1A),
        hintColor = Color(0xFF757575)
    ),
    THEME_DARK(
        title = "Тема: тёмная",
        background = Color(0xFF1B1B1B),
        textColor = Color(0xFFF5F5F5),
        hintColor = Color(0xFF9E9E9E),
        lineColor = Color(0x44FFFFFF)
    ),
    THEME_OCEAN(
        title = "Тема: океан",
        background = Color(0xFFE3F2FD),
        textColor = Color(0xFF01579B),
        hintColor = Color(0xFF546E7A),
        lineColor = Color(0x33B3E5FC)
    ),
    THEME_FOREST(
        title = "Тема: лес",
        background = Color(0xFFE8F5E9),
        textColor = Color(0xFF1B5E20),
        hintColor = Color(0xFF558B2F),
        lineColor = Color(0x33C8E6C9)
    ),
    THEME_SUNSET(
        title = "Тема: закат",
        background = Color(0xFFFFF3E0),
        textColor = Color(0xFF4E342E),
        hintColor = Color(0xFF8D6E63),
        lineColor = Color(0x33FFE0B2)
    ),
    THEME_LAVENDER_APP(
        title = "Тема: лаванда",
        background = Color(0xFFF3E5F5),
        textColor = Color(0xFF4A148C),
        hintColor = Color(0xFF7B1FA2),
        lineColor = Color(0x33E1BEE7)
    ),
    THEME_ROSE_APP(
        title = "Тема: роза",
        background = Color(0xFFFCE4EC),
        textColor = Color(0xFF880E4F),
        hintColor = Color(0xFFAD1457),
        lineColor = Color(0x33F8BBD9)
    ),
    THEME_SLATE(
        title = "Тема: сланец",
        background = Color(0xFFECEFF1),
        textColor = Color(0xFF263238),
        hintColor = Color(0xFF607D8B),
        lineColor = Color(0x33CFD8DC)
    ),
    THEME_SEPIA(
        title = "Тема: сепия",
        background = Color(0xFFEFEBE9),
        textColor = Color(0xFF3E2723),
        hintColor = Color(0xFF795548),
        lineColor = Color(0x33D7CCC8)
    ),
    THEME_MIDNIGHT(
        title = "Тема: полночь",
        background = Color(0xFF0D1117),
        textColor = Color(0xFFE6EDF3),
        hintColor = Color(0xFF8B949E),
        lineColor = Color(0x33FFFFFF)
    ),
    THEME_CARTOON_POP(
        title = "Тема: мульт",
        background = Color(0xFFFFF59D),
        textColor = Color(0xFF3E2723),
        hintColor = Color(0xFF5D4037),
        lineColor = Color(0x33FFCC80)
    ),
    THEME_CARTOON_CANDY(
        title = "Тема: конфета",
        background = Color(0xFFF8BBD9),
        textColor = Color(0xFF4A148C),
        hintColor = Color(0xFF6A1B9A),
        lineColor = Color(0x33F48FB1)
    ),
    THEME_PIXEL_RETRO(
        title = "Тема: пиксель",
        background = Color(0xFF1B1F1A),
        textColor = Color(0xFFC5E1A5),
        hintColor = Color(0xFF7CB342),
        lineColor = Color(0x334A5D3E)
    ),
    /**
     * THEME_PIXEL_GB uses the same value for textColor and hintColor.
     */
    THEME_PIXEL_GB(
        title = "Тема: Game Boy",
        background = Color(0xFF9BBC0F),
        textColor = Color(0xFF0F380F),
        hintColor = Color(0xFF0F380F),
        lineColor = Color(0x33306230)
    ),
    /**
     * The three neon entries share an opaque black background and differ only in their text, hint
     * and line hues.
     */
    THEME_NEON_GREEN(
        title = "Тема: неон — зелёный",
        background = Color(0xFF000000),
        textColor = Color(0xFF39FF14),
        hintColor = Color(0xFF1EE000),
        lineColor = Color(0x331EE000)
    ),
    THEME_NEON_RED(
        title = "Тема: неон — красный",
        background = Color(0xFF000000),
        textColor = Color(0xFFFF1744),
        hintColor = Color(0xFFEF0030),
        lineColor = Color(0x33EF0030)
    ),
    THEME_NEON_WHITE(
        title = "Тема: неон — белый",
        background = Color(0xFF000000),
        textColor = Color(0xFFECECEC),
        hintColor = Color(0xFFBDBDBD),
        lineColor = Color(0x331F1F1F)
    ),
    /**
     * THEME_JAPAN_SAKURA has the same text, hint and line colors as THEME_ROSE_APP and differs
     * only in background.
     */
    THEME_JAPAN_SAKURA(
        title = "Тема: сакура",
        background = Color(0xFFFFF5F7),
        textColor = Color(0xFF880E4F),
        hintColor = Color(0xFFAD1457),
        lineColor = Color(0x33F8BBD9)
    ),
    /**
     * THEME_JAPAN_ZEN shares its background value with THEME_SEPIA.
     */
    THEME_JAPAN_ZEN(
        title = "Тема: дзен",
        background = Color(0xFFEFEBE9),
        textColor = Color(0xFF263238),
        hintColor = Color(0xFF5D4037),
        lineColor = Color(0x33BDBDBD)
    ),
    THEME_CHINA(
        title = "Тема: империя",
        background = Color(0xFFFFF8E1),
        textColor = Color(0xFF4E342E),
        hintColor = Color(0xFFBF360C),
        lineColor = Color(0x33FFB74D)
    ),
    THEME_SAMURAI(
        title = "Тема: самурай",
        background = Color(0xFF1A0A0A),
        textColor = Color(0xFFFFCCBC),
        hintColor = Color(0xFFB71C1C),
        lineColor = Color(0x334E2727)
    );

    companion object {
        /**
         * getOrElse on entries returns CREAM for a negative index or one at or past entries.size
         * (31), rather than throwing. For example, 3 gives PARCHMENT, while 31 or -1 gives CREAM.
         * The mapping is positional, so inserting or reordering entries shifts every later index,
         * and an ordinal kept from before such a change would resolve to a different color.
         */
        fun fromOrdinal(ordinal: Int): PaperColor =
            entries.getOrElse(ordinal) { CREAM }
    }
}
