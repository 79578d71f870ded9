/*
 * Opens WidgetCaptureActivity for the tapped widget and passes it the appWidgetId extra.
 * WidgetSaveAction also calls this when its draft is empty.
 */
package com.caldador.widget

import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class WidgetWriteAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val appWidgetId = appWidgetId(context, glanceId)
        val intent = Intent(context, WidgetCaptureActivity::class.java).apply {
            // NEW_TASK is needed because the callback's context is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("appWidgetId", appWidgetId)
        }

        context.startActivity(intent)
    }
}
