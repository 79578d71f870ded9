/*
 * Page ruling styles for a note, each paired with a Russian display title.
 */
package com.caldador.domain.model

enum class PaperPattern(val title: String) {
    PLAIN("Без линий"),
    RULED("Линейка"),
    GRID("Клетка"),
    DOTS("Точки"),
    MUSIC("Нотный стан"),
    CORNELL("Корнелл"),
    CALLIGRAPHY("Каллиграфия"),
    MARGIN("Поля")
}
