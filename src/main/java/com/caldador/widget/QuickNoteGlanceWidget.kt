/*
 * Renders a home-screen app widget with Glance. provideGlance turns the GlanceId into the integer
 * app-widget id and passes it to QuickNoteWidgetContent. That composable reads the widget's draft
 * and status text from WidgetDraftStore, then lays out a header, an optional status line, a draft
 * preview and the action buttons. The values are read in the composable body and are not kept in
 * Compose state, so each composition reads the store afresh. Every tap is sent to a separate
 * action callback through actionRunCallback, so this file holds no click logic of its own.
 */
package com.caldador.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.caldador.R

class QuickNoteGlanceWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The integer id is the key passed to every WidgetDraftStore lookup, so each placed
        // instance of the widget is looked up separately.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        provideContent { QuickNoteWidgetContent(appWidgetId) }
    }
}

private val ink = ColorProvider(Color(0xFF1A1A1A))
/**
 * This is the ink colour with alpha 0x99, about 60% opacity. It is used for the placeholder, the
 * sheet label and the separator dot.
 */
private val hint = ColorProvider(Color(0x991A1A1A))
private val accent = ColorProvider(Color(0xFF1565C0))
/**
 * This is the accent colour with alpha 0x1A, about 10% opacity. It gives the secondary write
 * button a pale fill.
 */
private val accentSoft = ColorProvider(Color(0x1A1565C0))
private val accentOn = ColorProvider(Color.White)
private val statusColor = ColorProvider(Color(0xFF2E7D32))

/** Nội dung widget ghi chú nhanh: bản nháp, trạng thái và các nút hành động. */
@Composable
internal fun QuickNoteWidgetContent(appWidgetId: Int) {
    val context = LocalContext.current
    // These are plain strings read once per composition, not observed state. A draft that is blank
    // or whitespace only, such as "  ", makes preview fall back to the placeholder resource.
    val draft = WidgetDraftStore.draft(context, appWidgetId)
    val status = WidgetDraftStore.statusMessage(context, appWidgetId)
    val preview = draft.ifBlank { context.getString(R.string.widget_placeholder) }
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .cornerRadius(16.dp)
            .background(ImageProvider(R.drawable.widget_notebook_paper))
            .padding(10.dp)
    ) {
        Column(
            modifier = GlanceModifier.fillMaxSize(),
            verticalAlignment = Alignment.Vertical.Top
        ) {
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.Vertical.CenterVertically
            ) {
                // defaultWeight gives the title the row's leftover width, which pushes the sheet
                // label to the right edge.
                Text(
                    text = context.getString(R.string.widget_title),
                    modifier = GlanceModifier.defaultWeight(),
                    style = TextStyle(
                        color = ink,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                Text(
                    text = context.getString(R.string.widget_sheet_label),
                    style = TextStyle(color = hint, fontSize = 10.sp)
                )
            }
            // With no status, a 4dp spacer keeps the gap. With a status, the text adds 6dp of
            // padding plus its own line height, so everything below moves down.
            if (status.isNotBlank()) {
                Text(
                    text = status,
                    modifier = GlanceModifier.padding(top = 4.dp, bottom = 2.dp),
                    style = TextStyle(color = statusColor, fontSize = 10.sp)
                )
            } else {
                Spacer(modifier = GlanceModifier.height(4.dp))
            }
            // defaultWeight gives this box all the column height left after the fixed rows, which
            // keeps the button rows at the bottom. The whole preview area is tappable and runs the
            // same WidgetWriteAction as the write button.
            Box(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .defaultWeight()
                    .clickable(actionRunCallback<WidgetWriteAction>())
            ) {
                // The colour is chosen from draft, not from preview, so the placeholder is drawn
                // in the dimmer hint colour. Text past 14 lines is cut off.
                Text(
                    text = preview,
                    modifier = GlanceModifier.padding(vertical = 6.dp),
                    style = TextStyle(
                        color = if (draft.isBlank()) hint else ink,
                        fontSize = 14.sp
                    ),
                    maxLines = 14
                )
            }
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Horizontal.CenterHorizontally,
                verticalAlignment = Alignment.Vertical.CenterVertically
            ) {
                // Write uses the soft accent fill and accent text. OK at 126 uses the solid accent
                // fill and white text, and it runs WidgetSaveAction instead.
                Text(
                    text = context.getString(R.string.widget_write),
                    modifier = GlanceModifier
                        .cornerRadius(8.dp)
                        .background(accentSoft)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .clickable(actionRunCallback<WidgetWriteAction>()),
                    style = TextStyle(color = accent, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                )
                Spacer(modifier = GlanceModifier.width(8.dp))
                Text(
                    text = context.getString(R.string.widget_ok),
                    modifier = GlanceModifier
                        .cornerRadius(8.dp)
                        .background(accent)
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .clickable(actionRunCallback<WidgetSaveAction>()),
                    style = TextStyle(color = accentOn, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                )
            }
            Spacer(modifier = GlanceModifier.height(6.dp))
            // Each link has 10dp of horizontal padding, which widens its tap target beyond the
            // label. The middle dot between them has no click action.
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Horizontal.CenterHorizontally
            ) {
                Text(
                    text = context.getString(R.string.widget_open_last),
                    modifier = GlanceModifier
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                        .clickable(actionRunCallback<WidgetOpenLastAction>()),
                    style = TextStyle(color = accent, fontSize = 11.sp)
                )
                Text(
                    text = "·",
                    style = TextStyle(color = hint, fontSize = 11.sp)
                )
                Text(
                    text = context.getString(R.string.widget_voice),
                    modifier = GlanceModifier
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                        .clickable(actionRunCallback<WidgetVoiceAction>()),
                    style = TextStyle(color = accent, fontSize = 11.sp)
                )
            }
        }
    }
}
