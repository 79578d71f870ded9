/*
 * Lists the selectable color themes with their Russian display titles, and maps a saved ordinal
 * back to a scheme.
 */
package com.caldador.domain.model

enum class AppColorScheme(val title: String) {
    SAMSUNG_LIGHT("Светлая"),
    SAMSUNG_DARK("Тёмная"),
    OCEAN("Океан"),
    FOREST("Лес"),
    SUNSET("Закат"),
    LAVENDER("Лаванда"),
    ROSE("Роза"),
    SLATE("Сланец"),
    SEPIA("Сепия"),
    MIDNIGHT("Полночь"),
    // Мульт-инспирированные пресеты
    CARTOON_POP("Мульт — поп"),
    CARTOON_CANDY("Мульт — конфета"),
    PIXEL_RETRO("Пиксель — retro"),
    PIXEL_GAMEBOY("Пиксель — GB"),
    NEON_GREEN("Неон — зелёный"),
    NEON_RED("Неон — красный"),
    NEON_WHITE("Неон — белый"),
    JAPAN_SAKURA("Япония — сакура"),
    JAPAN_ZEN("Япония — дзен"),
    CHINA_IMPERIAL("Китай — империя"),
    SAMURAI("Самурай"),
    AMOLED("AMOLED — чистый чёрный"),
    MATERIAL_YOU("Material You");

    companion object {
        /**
         * An out-of-range ordinal such as -1 or 23 falls back to SAMSUNG_LIGHT; since ordinals
         * follow declaration order, inserting or reordering entries changes which scheme a saved
         * number restores.
         */
        fun fromOrdinal(ordinal: Int): AppColorScheme =
            entries.getOrElse(ordinal) { SAMSUNG_LIGHT }
    }
}
