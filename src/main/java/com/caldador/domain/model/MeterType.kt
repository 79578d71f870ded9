/*
 * Lists poetic meters; each pattern is one foot, with true at the stressed syllable.
 */
package com.caldador.domain.model

/** Стихотворный размер; OFF стоит первым, настройки хранят порядковый номер. */
enum class MeterType(val title: String, val pattern: List<Boolean>) {
    OFF("Выключено", emptyList()),
    IAMB("Ямб", listOf(false, true)),
    TROCHEE("Хорей", listOf(true, false)),
    DACTYL("Дактиль", listOf(true, false, false)),
    AMPHIBRACH("Амфибрахий", listOf(false, true, false)),
    ANAPEST("Анапест", listOf(false, false, true));

    val isEnabled: Boolean get() = this != OFF
    /**
     * Syllables per foot, e.g. 2 for IAMB, 3 for DACTYL and 0 for OFF.
     */
    val footSize: Int get() = pattern.size
}
