/*
 * Handles the widget's save tap by reading this widget's stored draft and turning it into a note.
 * A blank draft shows a warning toast and falls back to the write action, which opens the capture
 * screen. Otherwise the note is saved on the IO dispatcher. After that the sheet is cleared, a
 * status message is stored and shown, and the widget is redrawn.
 */
package com.caldador.widget

import android.content.Context
import android.widget.Toast
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.caldador.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetSaveAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val appWidgetId = appWidgetId(context, glanceId)
        // Trimming makes a whitespace-only draft count as empty, so "  \n" becomes "" and takes
        // the warning branch.
        val text = WidgetDraftStore.draft(context, appWidgetId).trim()
        if (text.isEmpty()) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, context.getString(R.string.widget_sheet_empty), Toast.LENGTH_SHORT).show()
            }
            WidgetWriteAction().onAction(context, glanceId, parameters)
            return
        }

        // The save runs before clearSheet, so if it throws, the clear is never reached and the
        // draft survives.
        withContext(Dispatchers.IO) {
            WidgetNoteHelper.saveDraftAsNote(
                context = context,
                draftText = text,
                linkedNoteId = WidgetDraftStore.linkedNoteId(context, appWidgetId)
            )
        }

        val message = context.getString(R.string.widget_sheet_saved)
        WidgetDraftStore.clearSheet(context, appWidgetId)
        WidgetDraftStore.saveStatus(context, appWidgetId, message)
        // Toasts are shown on the main dispatcher because they need a Looper thread.
        withContext(Dispatchers.Main) { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
        // The refresh comes last so the redraw sees the cleared sheet and the new status.
        refreshQuickNoteWidget(context, appWidgetId)
    }
}
