/*
 * Lists classic stanza forms and fixed poem forms. Each one pairs a display title with a short
 * free-text hint that gives its rhyme scheme or syllable counts.
 */
package com.caldador.domain.model

/** Классические строфы и формы. */
enum class PoetryStanzaTemplate(
    val title: String,
    /** Краткая формула рифмовки или описание. */
    val schemeHint: String,
) {
    SONNET("Сонет", "ABAB CDCD EFEF GG"),
    TERCET("Терцина", "ABA BCB CDC …"),
    RHYMED_COUPLET("Рифмованная пара", "AA BB CC …"),
    BALLAD_STANZA("Ballad stanza", "ABAB BCBC"),
    HAIKU("Хайку", "5–7–5 слогов"),
    TANKA("Танка", "5–7–5–7–7 слогов"),
    VILLANELLE(
        "Вилланella",
        "A¹ b A² / a b A¹ / a b A² / a b A¹ / a b A² / a b A¹ A²",
    ),
}
