/*
 * Builds the editor sheet settings from a paper colour and a pattern. `from` takes the background,
 * text and hint colours from the `PaperColor`, picks the line colour by pattern, and joins the
 * colour title with a pattern label. `fromLegacyPaperStyle` turns a stored legacy style ordinal
 * into a colour and pattern pair, then hands them to `from`, so both paths build the sheet the
 * same way.
 */
package com.caldador.domain.model

import androidx.compose.ui.graphics.Color

/** Полная конфигурация листа редактора: красочный лист + паттерн + цвет линий. */
data class EditorPaper(
    val title: String,
    val background: Color,
    val textColor: Color,
    val hintColor: Color,
    val pattern: PaperPattern,
    /** Цвет линий/точек под выбранный паттерн. */
    val lineColor: Color,
) {
    companion object {
        /** Собирает лист из цвета бумаги и паттерна; цвет линий задаётся паттерном. */
        fun from(color: PaperColor, pattern: PaperPattern): EditorPaper {
            // Only PLAIN keeps the paper colour's own `lineColor`, and every other pattern uses a
            // fixed colour whatever the paper. The `when` has no `else`, so a new `PaperPattern`
            // value will not compile until it gets a colour here.
            val line = when (pattern) {
                PaperPattern.PLAIN -> color.lineColor
                PaperPattern.RULED -> Color(0xFFB0BEC5)
                PaperPattern.GRID -> Color(0xFF90CAF9)
                PaperPattern.DOTS -> Color(0xFFBCAAA4)
                PaperPattern.MUSIC -> Color(0xFF424242)
                PaperPattern.CORNELL -> Color(0xFFEF9A9A)
                // Полупрозрачный цвет линий для каллиграфии.
                PaperPattern.CALLIGRAPHY -> Color(0x33FF8F00)
                PaperPattern.MARGIN -> Color(0xFFE57373)
            }
            // The title joins both labels, so GRID on a colour titled "A" gives "A · Клетка".
            return EditorPaper(
                title = "${color.title} · ${patternTitle(pattern)}",
                background = color.background,
                textColor = color.textColor,
                hintColor = color.hintColor,
                pattern = pattern,
                lineColor = line,
            )
        }

        private fun patternTitle(p: PaperPattern): String = when (p) {
            PaperPattern.PLAIN -> "Без линий"
            PaperPattern.RULED -> "Линейка"
            PaperPattern.GRID -> "Клетка"
            PaperPattern.DOTS -> "Точки"
            PaperPattern.MUSIC -> "Нотный стан"
            PaperPattern.CORNELL -> "Корнелл"
            PaperPattern.CALLIGRAPHY -> "Косая"
            PaperPattern.MARGIN -> "Поля"
        }

        /**
         * Совместимость с legacy PaperStyle: преобразует его ordinal
         * в пару PaperColor + PaperPattern.
         */
        fun fromLegacyPaperStyle(ordinal: Int): EditorPaper {
            val legacy = PaperStyle.fromOrdinal(ordinal)
            // The patterned legacy styles map to WHITE and CALLIGRAPHY maps to PARCHMENT. Any
            // other style takes the first `PaperColor` with an equal background, or CREAM when
            // none matches.
            val color = when (legacy) {
                PaperStyle.RULED,
                PaperStyle.GRID,
                PaperStyle.DOTS,
                PaperStyle.MUSIC,
                PaperStyle.CORNELL,
                PaperStyle.MARGIN,
                -> PaperColor.WHITE // legacy "white + pattern"
                PaperStyle.CALLIGRAPHY -> PaperColor.PARCHMENT
                // Other legacy styles map to the paper colour with the same background.
                else -> PaperColor.entries.firstOrNull { it.background == legacy.background } ?: PaperColor.CREAM
            }
            // A legacy PLAIN pattern stays PLAIN for every style, GRAPHITE included, and any other
            // pattern passes through unchanged.
            val pattern = when (legacy.pattern) {
                PaperPattern.PLAIN -> when (legacy) {
                    PaperStyle.GRAPHITE -> PaperPattern.PLAIN
                    else -> PaperPattern.PLAIN
                }
                else -> legacy.pattern
            }
            return from(color, pattern)
        }
    }
}
