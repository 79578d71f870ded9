/*
 * Binds the app widget broadcast receiver to a QuickNoteGlanceWidget instance, which renders the
 * widget.
 */
package com.caldador.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class CaldaDorWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = QuickNoteGlanceWidget()
}
