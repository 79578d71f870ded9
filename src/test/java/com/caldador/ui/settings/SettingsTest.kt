/*
 * Exercises the settings screen and the backup machinery behind it under Robolectric. Before each
 * test a fresh WorkManager is installed, settings are reset, the app is launched and the settings
 * screen is opened. UI steps scroll the one scrollable list to a row and click it or its switch.
 * Results are read back from the settings store (stored), the notes repository, the auto-backup
 * folder (autoZips) and the unique auto-backup work (work). Backup and restore skip the file
 * pickers: the test calls SettingsViewModel directly through viewModel and waits for the returned
 * Job.
 */
package com.caldador.ui.settings

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.caldador.MainActivity
import com.caldador.R
import com.caldador.app
import com.caldador.until
import com.caldador.text
import com.caldador.closeApps
import com.caldador.domain.model.AppColorScheme
import com.caldador.domain.model.AppLanguage
import com.caldador.domain.model.EditorFontFamily
import com.caldador.domain.model.EditorFontSize
import com.caldador.domain.model.Note
import com.caldador.domain.model.PaperColor
import com.caldador.domain.model.PaperPattern
import com.caldador.domain.model.VerseLabelMode
import com.caldador.freshSettings
import com.caldador.io
import com.caldador.launchApp
import com.caldador.notes
import com.caldador.settings
import com.caldador.worker.AutoBackupScheduler
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Each read takes a new snapshot of the stored settings, so it can be polled inside until.
     */
    private val stored get() = io { settings().settings.first() }
    /**
     * listFiles returns null while the folder does not exist; orEmpty turns that into an empty
     * array so the check simply stays false.
     */
    private val autoZips get() = File(app.filesDir, "backups/auto").listFiles().orEmpty()
    /**
     * Blocks on the future for the infos of the unique auto-backup work; the list is empty until
     * the work is first scheduled.
     */
    private fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(AutoBackupScheduler.WORK_NAME).get()

    @Before fun openSettings() {
        // WorkManager keeps a process-wide instance: each test gets one for its own app, with the
        // app's Hilt worker factory and an in-memory work database of its own. The process name
        // lets the in-process scheduler run due work under Robolectric.
        val config = Configuration.Builder().setWorkerFactory(app.workerFactory).setDefaultProcessName(Application.getProcessName()).build()
        val executor = WorkManagerTaskExecutor(config.taskExecutor)
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, executor,
            WorkDatabase.create(app, executor.serialTaskExecutor, config.clock, true)))
        freshSettings()
        scenario = launchApp()
        // Every test begins on the settings screen, opened through its content description.
        compose.onNodeWithContentDescription(text(R.string.cd_settings)).performClick()
    }

    // Each test's settings view model stops collecting the shared settings store with its activity.
    @After fun close() = closeApps()

    /** Scrolls the settings list to the node with [label] (substring) and taps it. */
    private fun tap(label: String) {
        // Scrolling matches the label as a substring, but the click below needs a clickable node
        // whose text equals the label; [0] takes the first such node.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label, substring = true))
        compose.onAllNodes(hasText(label) and hasClickAction())[0].performClick()
        compose.waitForIdle()
    }
    private fun tap(id: Int) = tap(text(id))
    private fun toggle(id: Int) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(id)))
        // Searches the unmerged tree for the switch itself, which sits next to the label text
        // inside the row, instead of the merged row node.
        compose.onNode(isToggleable() and hasAnySibling(hasText(text(id))), useUnmergedTree = true).performClick()
        compose.waitForIdle()
    }
    /**
     * Opens the row's choice dialog and clicks the option by substring, so "20 sp" matches even
     * inside a longer label.
     */
    private fun pickIn(row: Int, option: String) { tap(row); compose.onNodeWithText(option, substring = true).performClick(); compose.waitForIdle() }

    /** Runs a backup or restore of the app's SettingsViewModel to its end, as the document pickers hand it [file]. */
    private fun viewModel(file: File, action: SettingsViewModel.(Context, Uri) -> Job): SettingsViewModel {
        lateinit var vm: SettingsViewModel
        // Fetches the view model through the activity's ViewModelProvider; repeated calls in one
        // test return the same instance.
        scenario.onActivity { vm = ViewModelProvider(it)[SettingsViewModel::class.java] }
        // Waits for the returned Job, so a restore only starts after the backup before it has
        // finished writing.
        vm.action(app, Uri.fromFile(file)).let { compose.until { it.isCompleted } }
        return vm
    }

    @Test fun appearanceChoicesAreStoredAndLanguageApplied() {
        tap(R.string.color_schemes)
        // The third selectable option in the opened colour-scheme list is expected to be OCEAN, as
        // the next wait confirms.
        compose.onAllNodes(isSelectable())[2].performClick()
        compose.until { stored.colorScheme == AppColorScheme.OCEAN }
        toggle(R.string.split_themes)
        compose.until { stored.splitListEditorThemes }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.editor_theme)))
        // With split themes on, OCEAN appears twice; the last match is the editor-scheme row,
        // which opens its own choice where index 3 gives FOREST.
        compose.onAllNodesWithText(AppColorScheme.OCEAN.title).onLast().performClick() // the editor scheme row
        compose.onAllNodes(isSelectable())[3].performClick()
        pickIn(R.string.paper_color_section, PaperColor.MINT.title)
        pickIn(R.string.paper_pattern_section, PaperPattern.GRID.title)
        pickIn(R.string.font_size_section, "20 sp")
        pickIn(R.string.font_family_section, EditorFontFamily.PT_SERIF.title)
        pickIn(R.string.verse_label_mode, text(R.string.verse_label_mode_smart))
        // The language row is found by its app_language_ru label; choosing English must both store
        // EN and set the app locales to the "en" tag.
        pickIn(R.string.app_language_ru, "English")
        compose.until { stored.appLanguage == AppLanguage.EN && AppCompatDelegate.getApplicationLocales().toLanguageTags() == "en" }
        val s = stored
        // Eight settings checked in one list, so a mismatch shows all of them at once.
        assertEquals(listOf(AppColorScheme.OCEAN, AppColorScheme.FOREST, true, PaperColor.MINT, PaperPattern.GRID, EditorFontSize.LARGE, EditorFontFamily.PT_SERIF, VerseLabelMode.SMART),
            listOf(s.colorScheme, s.editorColorScheme, s.splitListEditorThemes, s.paperColor, s.paperPattern, s.editorFontSize, s.editorFontFamily, s.verseLabelMode))
    }

    @Test fun lockSwitchAndPinFromSettings() {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.pin_hint)))
        // The PIN field is found by its hint text.
        compose.onNodeWithText(text(R.string.pin_hint)).performTextInput("4321")
        tap(R.string.save)
        // Only the hash is stored, so the check goes through verifyPin against "4321".
        compose.until { settings().verifyPin(stored.lockPinHash, "4321") }
        toggle(R.string.lock_pin)
        compose.until { stored.lockEnabled }
        // Turning the lock on must show the PIN prompt without restarting the app.
        compose.onNodeWithText(text(R.string.enter_pin)).assertExists() // the lock takes over at once
    }

    @Test fun backupThenRestoreKeepsTextFormatDrawingAndFolder() {
        // A note with format, drawing and folder data: the fields a backup has to carry besides
        // title and text.
        io { notes().upsert(Note(title = "Song", content = "la la", createdAt = 1, updatedAt = 1, formatJson = "[f]", drawingJson = "{d}", folderId = 4, folderName = "Rap")) }
        val zip = File(app.cacheDir, "b.zip")
        viewModel(zip, SettingsViewModel::backup)
        viewModel(zip, SettingsViewModel::restore)
        // Restoring adds a copy beside the original instead of replacing it, so two notes must
        // exist.
        compose.until { io { notes().observeAllNotes().first() }.size == 2 }
        // The original is taken to have id 1 because it was the first insert into the fresh
        // database; the copy is the other note.
        val copy = io { notes().observeAllNotes().first() }.first { it.id != 1L }
        assertEquals(listOf("Song", "la la", "[f]", "{d}", 4L, "Rap"), listOf(copy.title, copy.content, copy.formatJson, copy.drawingJson, copy.folderId, copy.folderName))
    }

    @Test fun badZipReportsErrorAndImportsNothing() {
        val bad = File(app.cacheDir, "bad.zip")
        // A zip whose manifest.json is not JSON.
        ZipOutputStream(bad.outputStream()).use { it.putNextEntry(ZipEntry("manifest.json")); it.write("not json".toByteArray()) }
        // A failed restore must leave a message in backupMessage and insert nothing.
        assertNotNull(viewModel(bad, SettingsViewModel::restore).backupMessage.value)
        assertTrue(io { notes().observeAllNotes().first() }.isEmpty())
    }

    @Test fun autoBackupSwitchSchedulesAndCancelsAndRunNowWrites() {
        toggle(R.string.auto_backup_enable)
        // Switching on must leave at least one unfinished work item, meaning the periodic backup
        // is enqueued.
        compose.until { work().any { !it.state.isFinished } }
        toggle(R.string.auto_backup_enable)
        // Switching off must cancel every item of the unique work.
        compose.until { work().all { it.state == WorkInfo.State.CANCELLED } }
        tap(R.string.auto_backup_now)
        // Checks only the text of backup_saved before its first '%', the part that does not depend
        // on the format argument.
        compose.until { autoZips.isNotEmpty() && compose.onAllNodesWithText(text(R.string.backup_saved).substringBefore("%"), substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun purgeNowEmptiesTrash() {
        // Inserts a note and trashes it at once, keeping the id that upsert returns.
        val id = io { notes().run { upsert(Note(title = "old", content = "x", createdAt = 1, updatedAt = 1)).also { moveToTrash(getNote(it)!!) } } }
        tap(R.string.empty_trash)
        // The settings button deletes trashed notes right away, without waiting out the 30 days.
        compose.until { io { notes().getNote(id) } == null }
    }

    @Test fun scheduledAutoBackupRunsWorkerThroughHilt() {
        // Seeds one note so the scheduled backup has data to write.
        io { notes().upsert(Note(title = "n", content = "x", createdAt = 1, updatedAt = 1)) }
        toggle(R.string.auto_backup_enable)
        // The periodic work's first period is due at once, so the in-process scheduler runs it once
        // to success and it waits for the next period.
        compose.until { autoZips.isNotEmpty() && work().single().run { state == WorkInfo.State.ENQUEUED && runAttemptCount == 0 } }
    }
}
