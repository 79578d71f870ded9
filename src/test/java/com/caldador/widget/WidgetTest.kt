/*
 * Tests the home-screen widget: its Glance action callbacks, its capture sheet activity and the
 * per-widget draft store. Before each test a WorkManager with synchronous executors is installed.
 * tap binds a fake widget id to the receiver, runs an action callback in MainScope and keeps the
 * main looper turning until it finishes. Each check then reads the started intent, the notes
 * repository or WidgetDraftStore. Drafts and status messages are kept per widget id, so writes for
 * widget 8 must leave widget 7 untouched.
 */
package com.caldador.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.ActionCallback
import androidx.work.Configuration
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.caldador.MainActivity
import com.caldador.R
import com.caldador.app
import com.caldador.launch
import com.caldador.closeApps
import com.caldador.domain.model.Note
import com.caldador.io
import com.caldador.notes
import com.caldador.until
import java.util.concurrent.Executor
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @get:Rule val compose = createEmptyComposeRule()
    @After fun close() = closeApps()

    // A WorkManager of this test's app with synchronous executors, so the widget refresh (Glance's
    // session work) resumes on the main thread. work-testing 2.9.1 can't drive runtime 2.10.
    @Before fun workManager() {
        // Runs every task inline on the calling thread.
        val sync = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(sync),
            WorkDatabase.create(app, sync, config.clock, true)))
    }

    /** Places widget [id] on the home screen and runs [action]'s tap as Glance does, off the main thread. */
    private fun place(id: Int) = shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id,
        AppWidgetProviderInfo().apply { provider = ComponentName(app, CaldaDorWidgetReceiver::class.java) })

    /**
     * Widget 7 unless told otherwise; the callback's glance id comes from the bound app-widget id.
     */
    private fun tap(action: ActionCallback, id: Int = 7) {
        place(id)
        val glanceId = GlanceAppWidgetManager(app).getGlanceIdBy(id)
        val job = MainScope().async { action.onAction(app, glanceId, actionParametersOf()) }
        // The callback may wait on main-thread work, so the loop drains the main looper every 5 ms
        // until the job ends.
        while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // await rethrows any failure from the callback, so a crash in the action fails the test.
        runBlocking { job.await() }
    }

    /**
     * Consumes the next started activity from the shadow application, or null when none was
     * started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity
    /**
     * Returns the id from upsert; only content varies, and title and times are fixed.
     */
    private fun note(text: String) = io { notes().upsert(Note(title = "t", content = text, createdAt = 1, updatedAt = 1)) }

    @Test fun writeOpensCaptureSheetOfThisWidget() {
        tap(WidgetWriteAction(), id = 9)
        val intent = started()
        assertEquals(WidgetCaptureActivity::class.java.name, intent.component?.className)
        // The sheet intent must carry the id of the widget that was tapped, 9 here.
        assertEquals(9, intent.getIntExtra("appWidgetId", 0))
    }

    @Test fun captureSheetKeepsDraftPerWidgetAndCloses() {
        place(7)
        WidgetDraftStore.saveDraft(app, 7, "строка")
        WidgetDraftStore.saveDraft(app, 8, "другой")
        WidgetDraftStore.saveStatus(app, 7, "old")
        val scenario = launch<WidgetCaptureActivity>(Intent(app, WidgetCaptureActivity::class.java).putExtra("appWidgetId", 7))
        // The sheet opens with widget 7's own draft, not widget 8's.
        compose.onNodeWithText("строка").performTextReplacement("новая строка")
        compose.onNodeWithText(app.getString(R.string.widget_done)).performClick()
        // Polls until the activity is finishing after Done.
        compose.until { var closed = false; scenario.onActivity { closed = it.isFinishing }; closed }
        assertEquals("новая строка", WidgetDraftStore.draft(app, 7))
        // Closing the sheet clears widget 7's status message.
        assertEquals("", WidgetDraftStore.statusMessage(app, 7))
        assertEquals("другой", WidgetDraftStore.draft(app, 8))
    }

    @Test fun okSavesDraftAsNoteAndClearsSheet() {
        WidgetDraftStore.saveDraft(app, 7, "  куплет  ")
        tap(WidgetSaveAction())
        // The saved note's content is the draft trimmed of surrounding spaces.
        assertEquals("куплет", io { notes().getLastActiveNote() }?.content)
        assertEquals("", WidgetDraftStore.draft(app, 7))
        // After saving, the draft is emptied and the status reports that it was saved.
        assertEquals(app.getString(R.string.widget_sheet_saved), WidgetDraftStore.statusMessage(app, 7))
    }

    @Test fun okOnBlankDraftSavesNothingAndOpensSheet() {
        // No draft was stored for widget 7, so it counts as blank.
        tap(WidgetSaveAction())
        assertEquals(null, io { notes().getLastActiveNote() })
        assertEquals(WidgetCaptureActivity::class.java.name, started().component?.className)
        // Asked for a linked note, a blank sheet still gets one, empty.
        val linked = io { WidgetNoteHelper.ensureLinkedNote(app, "", 0L) }
        assertEquals("", io { notes().getNote(linked) }?.content)
    }

    @Test fun openLastStartsMainActivityOnLastNote() {
        val id = note("a")
        tap(WidgetOpenLastAction())
        val intent = started()
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // The editor is told which note to open through the open_note_id extra.
        assertEquals(id, intent.getLongExtra("open_note_id", 0))
    }

    @Test fun openLastWithoutNotesShowsStatus() {
        tap(WidgetOpenLastAction())
        // With no notes nothing is started; widget 7 shows the no-last-note status instead.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.widget_no_last_note), WidgetDraftStore.statusMessage(app, 7))
    }

    @Test fun voiceStartsEditorWithDictationOnNewNote() {
        tap(WidgetVoiceAction())
        val intent = started()
        val id = intent.getLongExtra("open_note_id", 0)
        // Voice first creates a note (id > 0) and asks the editor to start dictation through
        // auto_voice.
        assertTrue(id > 0 && intent.getBooleanExtra("auto_voice", false))
        // The note opened is the newest active note, so no other note is created along the way.
        assertEquals(id, io { notes().getLastActiveNote() }?.id)
    }
}
