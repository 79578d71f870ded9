package com.caldador.domain.model

/**
 * A note counts as trashed while deletedAt is set, and as collaborative while collabCode is
 * non-blank.
 */
data class Note(
    val id: Long = 0,
    val title: String,
    val content: String,
    val createdAt: Long,
    val updatedAt: Long,
    val tags: List<String> = emptyList(),
    /** Язык текста для поиска созвучия. null — язык не задан. */
    val language: RhymeLanguage? = null,
    /** Закреплена ли заметка. */
    val pinned: Boolean = false,
    /** Идентификатор группы заметки. */
    val folderId: Long = 0,
    /** Имя группы, если заметка сохранена в группу. */
    val folderName: String = "",
    /** Code of the collab room this note participates in, if any. */
    val collabCode: String? = null,
    /** Original (host) note id when this entry is a collab placeholder. */
    val collabHostNoteId: Long = 0L,
    val isFavorite: Boolean = false,
    /**
     * Wall-clock epoch ms when the note moved to the trash. `null` means
     * the note is alive.
     */
    val deletedAt: Long? = null,
    /** JSON рисунка заметки. */
    val drawingJson: String = "",
    /** JSON форматирования текста заметки. */
    val formatJson: String = "",
    /** Per-line timings JSON. */
    val lineTimingsJson: String = "",
    /** Per-line voice metadata JSON. */
    val lineVoiceJson: String = "",
    /** Темп заметки; значение вне 40..240 (например 0) означает глобальную настройку. */
    val bpm: Int = 0,
) {
    /** BPM заметки, а если он вне 40..240 — глобальный, ограниченный тем же диапазоном. */
    fun effectiveBpm(globalBpm: Int): Int =
        bpm.takeIf { it in 40..240 } ?: globalBpm.coerceIn(40, 240)

    val isInCollab: Boolean get() = !collabCode.isNullOrBlank()
    val isTrashed: Boolean get() = deletedAt != null

    /**
     * The first non-blank line, cut to 120 characters; empty when the content has only blank
     * lines.
     */
    val preview: String
        get() = content.lineSequence().firstOrNull { it.isNotBlank() }?.take(120).orEmpty()

    /** Заголовок для списка: явное название или 48 первых символов содержимого. */
    fun listTitle(): String {
        // A blank title or the default placeholder counts as untitled, so the list falls back to
        // the content.
        if (title.isNotBlank() && title != DEFAULT_TITLE) return title
        // The preview is cut to 48 characters and trimmed; if nothing is left, the default title
        // is shown.
        return preview.lineSequence()
            .firstOrNull()
            ?.take(48)
            ?.trim()
            .orEmpty()
            .ifBlank { DEFAULT_TITLE }
    }

    companion object {
        const val DEFAULT_TITLE = "Без названия"
    }
}
