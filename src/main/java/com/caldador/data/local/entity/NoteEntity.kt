/*
 * Room stores each NoteEntity as a row of the notes table; every field except title, content and
 * the two timestamps has a default, so those four are enough to build one.
 */
package com.caldador.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val content: String,
    val createdAt: Long,
    val updatedAt: Long,
    val tagsCsv: String = "",
    val languageCode: String? = null,
    val pinned: Boolean = false,
    val folderName: String = "",
    val folderId: Long = 0L,
    val collabCode: String? = null,
    val collabHostNoteId: Long = 0L,
    val isFavorite: Boolean = false,
    val deletedAt: Long? = null,
    val drawingJson: String = "",
    val formatJson: String = "",
    val lineTimingsJson: String = "",
    val lineVoiceJson: String = "",
    val bpm: Int = 0
)
