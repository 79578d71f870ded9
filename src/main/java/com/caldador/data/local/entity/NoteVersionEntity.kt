/*
 * Each row of note_versions keeps the content and formatJson of the note whose id is stored in
 * noteId.
 */
package com.caldador.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note_versions")
data class NoteVersionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val noteId: Long,
    val content: String,
    val formatJson: String = "",
    val createdAt: Long
)
