package com.caldador.domain.model

/** Секция-разделитель для разбивки куплетов. */
enum class VerseSectionLabel(val display: String) {
    COUPLET("Куплет"),
    CHORUS("Припев"),
    BRIDGE("Бридж"),
    INTRO("Интро"),
    OUTRO("Аутро");

    /** Строка-заголовок секции. Для [COUPLET] добавляется номер (по умолчанию 1). */
    fun line(coupletNumber: Int? = null): String = when (this) {
        // Only COUPLET is numbered; a null number gives "Куплет 1". Other labels ignore the
        // argument.
        COUPLET -> "Куплет ${coupletNumber ?: 1}"
        else -> display
    }
}
