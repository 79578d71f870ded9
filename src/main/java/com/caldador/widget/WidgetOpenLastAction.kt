/*
 * Handles the widget's open-last-note tap. It looks up the most recent active note on the IO
 * dispatcher, and if one exists it launches MainActivity with that note's id. Otherwise it saves a
 * status message for this widget and asks the widget to redraw.
 */
package com.caldador.widget

import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.caldador.MainActivity
import com.caldador.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetOpenLastAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val appWidgetId = appWidgetId(context, glanceId)
        val lastId = withContext(Dispatchers.IO) {
            WidgetNoteHelper.getLastNoteId(context)
        }
        if (lastId != 0L) {
            val intent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
                // closes any activities above an existing MainActivity in the task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("open_note_id", lastId)
            }
            context.startActivity(intent)
            // Returning here leaves the widget's stored status unchanged when a note is opened.
            return
        }

        WidgetDraftStore.saveStatus(
            context,
            appWidgetId,
            context.getString(R.string.widget_no_last_note),
        )
        refreshQuickNoteWidget(context, appWidgetId)
    }
}
