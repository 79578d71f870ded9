/*
 * Immutable snapshot of one note's text and format JSON, linked by noteId.
 */
package com.caldador.domain.model

data class NoteVersion(
    val id: Long,
    val noteId: Long,
    val content: String,
    val formatJson: String,
    val createdAt: Long
)
