package com.caldador.domain.model

/** Как расставлять метки секций. */
enum class VerseLabelMode(val title: String) {
    /**
     * Each mode carries only a display title in Russian.
     */
    OFF("Выключено"),
    ON_BREAK("При пустой строке"),
    SMART("Умный (повтор = припев)")
}
