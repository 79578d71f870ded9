/*
 * Handles the widget's voice tap by opening MainActivity on the latest note with automatic voice
 * input requested. When getLastNoteId returns 0L, an empty note is inserted first and its id is
 * used instead. Repository calls run on the IO dispatcher, and the activity then starts from the
 * widget's non-Activity context.
 */
package com.caldador.widget

import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.caldador.MainActivity
import com.caldador.domain.model.Note
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetVoiceAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        var noteId = withContext(Dispatchers.IO) { WidgetNoteHelper.getLastNoteId(context) }

        // No note yet: create an empty one to record into
        if (noteId == 0L) {
            val now = System.currentTimeMillis()
            // Whatever upsert returns replaces noteId and is what gets sent as open_note_id.
            noteId = withContext(Dispatchers.IO) {
                val repository = WidgetNoteHelper.entryPoint(context).noteRepository()
                repository.upsert(
                    Note(
                        id = 0L,
                        title = "Без названия",
                        content = "",
                        createdAt = now,
                        updatedAt = now
                    )
                )
            }
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-Activity context. CLEAR_TOP
            // reuses a running MainActivity and removes activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // These extra keys must match the ones MainActivity reads.
            putExtra("open_note_id", noteId)
            putExtra("auto_voice", true)
        }

        context.startActivity(intent)
    }
}
