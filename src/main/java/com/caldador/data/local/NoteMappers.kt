/*
 * Converts between the Room note row and the domain Note, copying fields one to one except tags,
 * which are kept as comma-joined text, and language, which is kept as its code.
 */
package com.caldador.data.local

import com.caldador.data.local.entity.NoteEntity
import com.caldador.domain.model.Note
import com.caldador.domain.model.RhymeLanguage

/**
 * Tags are split on commas, trimmed and stripped of blanks, so "rock, ,demo" gives [rock, demo]
 * and '' gives an empty list; a null code gives a null language.
 */
fun NoteEntity.toDomain(): Note = Note(
    id = id,
    title = title,
    content = content,
    createdAt = createdAt,
    updatedAt = updatedAt,
    tags = tagsCsv.split(',').map { it.trim() }.filter { it.isNotEmpty() },
    language = languageCode?.let { RhymeLanguage.fromCode(it) },
    pinned = pinned,
    folderId = folderId,
    folderName = folderName,
    collabCode = collabCode,
    collabHostNoteId = collabHostNoteId,
    isFavorite = isFavorite,
    deletedAt = deletedAt,
    drawingJson = drawingJson,
    formatJson = formatJson,
    lineTimingsJson = lineTimingsJson,
    lineVoiceJson = lineVoiceJson,
    bpm = bpm,
)

/**
 * The row's folderName is this argument, not the Note's own folderName; tags are joined with ","
 * and no space.
 */
fun Note.toEntity(folderName: String): NoteEntity = NoteEntity(
    id = id,
    title = title,
    content = content,
    createdAt = createdAt,
    updatedAt = updatedAt,
    tagsCsv = tags.joinToString(","),
    languageCode = language?.code,
    pinned = pinned,
    folderName = folderName,
    folderId = folderId,
    collabCode = collabCode,
    collabHostNoteId = collabHostNoteId,
    isFavorite = isFavorite,
    deletedAt = deletedAt,
    drawingJson = drawingJson,
    formatJson = formatJson,
    lineTimingsJson = lineTimingsJson,
    lineVoiceJson = lineVoiceJson,
    bpm = bpm,
)
