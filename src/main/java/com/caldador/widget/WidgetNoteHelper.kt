/*
 * Connects widget code to the repositories through the Hilt entry point. It reads the app's paper
 * settings as ordinals and turns stored ordinals back into enums. It also writes the draft text
 * into a note, creating a new one when no linked note exists.
 */
package com.caldador.widget

import android.content.Context
import com.caldador.domain.model.Note
import com.caldador.domain.model.PaperColor
import com.caldador.domain.model.PaperPattern
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first

object WidgetNoteHelper {
    fun entryPoint(context: Context): WidgetEntryPoint =
        EntryPointAccessors.fromApplication(context, WidgetEntryPoint::class.java)

    suspend fun loadPaperSettings(context: Context): Pair<Int, Int> {
        // Takes only the first value from the settings flow, so later changes are not observed.
        val settings = entryPoint(context).settingsRepository().settings.first()
        return settings.paperColor.ordinal to settings.paperPattern.ordinal
    }

    /**
     * Out-of-range ordinals, such as 99 or -1, fall back to CREAM and RULED, so stale stored
     * values never throw.
     */
    fun paperFromOrdinals(colorOrdinal: Int, patternOrdinal: Int): Pair<PaperColor, PaperPattern> {
        val color = PaperColor.entries.getOrElse(colorOrdinal) { PaperColor.CREAM }
        val pattern = PaperPattern.entries.getOrElse(patternOrdinal) { PaperPattern.RULED }
        return color to pattern
    }

    /**
     * Сохранить текст черновика в заметку.
     */
    suspend fun saveDraftAsNote(
        context: Context,
        draftText: String,
        linkedNoteId: Long,
    ): Long {
        val repo = entryPoint(context).noteRepository()
        val normalized = draftText.trim()
        // Blank text writes nothing and returns a current link unchanged, so an empty sheet never
        // overwrites a note; with no link it creates the empty note that ensureLinkedNote asks for.
        if (normalized.isEmpty() && linkedNoteId > 0L) return linkedNoteId

        val now = System.currentTimeMillis()
        // If a linked id points to a note that no longer exists, the code falls through and
        // creates a new note.
        if (linkedNoteId > 0L) {
            val existing = repo.getNote(linkedNoteId)
            if (existing != null) {
                repo.upsert(
                    existing.copy(
                        content = normalized,
                        updatedAt = now,
                    ),
                )
                return linkedNoteId
            }
        }
        // Whatever upsert returns is handed back as the id to link to this widget's sheet.
        return repo.upsert(
            Note(
                id = 0L,
                title = "Лист виджета",
                content = normalized,
                createdAt = now,
                updatedAt = now,
                tags = listOf("виджет"),
            ),
        )
    }

    /**
     * Returns 0 when there is no active note, the same value used elsewhere to mean no linked
     * note.
     */
    suspend fun getLastNoteId(context: Context): Long {
        val repo = entryPoint(context).noteRepository()
        return repo.getLastActiveNote()?.id ?: 0L
    }

    suspend fun ensureLinkedNote(
        context: Context,
        draft: String,
        linkedNoteId: Long,
    ): Long {
        // A positive link is returned unchanged and no repository call is made.
        if (linkedNoteId > 0L) return linkedNoteId
        return saveDraftAsNote(context, draft.ifBlank { " " }, 0L)
    }
}
