/*
 * Converts between Glance ids and platform app widget ids. It also redraws a single widget by
 * finding its Glance id from the platform id and calling update on a new widget object.
 */
package com.caldador.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager

internal suspend fun appWidgetId(context: Context, glanceId: GlanceId): Int =
    GlanceAppWidgetManager(context).getAppWidgetId(glanceId)

suspend fun refreshQuickNoteWidget(context: Context, appWidgetId: Int) {
    val manager = GlanceAppWidgetManager(context)
    val glanceId = manager.getGlanceIdBy(appWidgetId)
    QuickNoteGlanceWidget().update(context, glanceId)
}
