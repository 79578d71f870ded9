/*
 * Lists fixed song-structure templates, each carrying a Russian display title that names its
 * sections in order.
 */
package com.caldador.domain.model

/** Готовые шаблоны структуры песни (секции-заголовки). */
enum class SongTemplate(val title: String) {
    VERSE_CHORUS("Куплет — припев"),
    VERSE_CHORUS_VERSE("Куплет — припев — куплет"),
    RAP_16x4("Рэп 16×4"),
    VERSE_CHORUS_BRIDGE("Куплет — припев — бридж"),
    VERSE_CHORUS_BRIDGE_CHORUS("Куплет — припев — бридж — припев")
}
