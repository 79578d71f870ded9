package com.caldador.domain.model

/** Параметры поиска рифм: минимальное окончание, учёт ударения и язык. */
data class RhymeSearchConfig(
    val minEnding: Int = 2,
    /** Учитывать ударение при поиске рифм. */
    val useStress: Boolean = true,
    val language: RhymeLanguage = RhymeLanguage.RU,
)
