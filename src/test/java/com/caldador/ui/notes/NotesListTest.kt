/*
 * Drives the notes screens of MainActivity under Robolectric on a 400×1000 dp screen, with PDF
 * output going through ShadowPdfDocument. Each test seeds notes straight into the repository
 * through start, launches the app and then works the UI through small helpers. header clicks
 * top-bar icons by content description, drawer opens the drawer and picks an entry, menu
 * long-presses a card and picks from its menu, and tap clicks the topmost displayed clickable
 * text. Outcomes are checked against the repository by re-reading active or note, and every wait
 * goes through until rather than a fixed delay.
 */
package com.caldador.ui.notes

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.percentOffset
import androidx.test.core.app.ActivityScenario
import com.caldador.MainActivity
import com.caldador.R
import com.caldador.ShadowPdfDocument
import com.caldador.app
import com.caldador.text
import com.caldador.closeApps
import com.caldador.data.repository.NotesFilter
import com.caldador.domain.model.Note
import com.caldador.domain.model.NotesListSection
import com.caldador.freshSettings
import com.caldador.io
import com.caldador.launchApp
import com.caldador.notes
import com.caldador.until
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp", shadows = [ShadowPdfDocument::class])
class NotesListTest {
    @get:Rule val compose = createEmptyComposeRule()
    @After fun close() = closeApps()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * A getter, so each read takes a fresh first emission of observeAllNotes; values never go
     * stale between UI steps.
     */
    private val active get() = io { notes().observeAllNotes().first() }
    /**
     * Throws NoSuchElementException when no active note has that exact title, which fails the test
     * at once instead of returning null.
     */
    private fun note(title: String) = active.first { it.title == title }
    /**
     * Returns whatever upsert returns; the trash test stores it as a note id. createdAt is always
     * 1, so only updated changes the sort order.
     */
    private fun seed(title: String, content: String = "", updated: Long = 1, tags: List<String> = emptyList(), fav: Boolean = false, deletedAt: Long? = null) =
        io { notes().upsert(Note(title = title, content = content, createdAt = 1, updatedAt = updated, tags = tags, isFavorite = fav, deletedAt = deletedAt)) }
    /**
     * A non-throwing check for waits: it is true when any node's text equals t exactly, whereas
     * onNodeWithText would fail unless exactly one node matches.
     */
    private fun shows(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    /** Seeds the notes, starts the app and waits until the list shows the active ones. */
    private fun start(vararg seeds: () -> Unit) {
        // freshSettings runs before the seeds and both run before launchApp, so the first screen
        // already sees the seeded data; the seeds are lambdas so that they run in this order.
        freshSettings(); seeds.forEach { it() }; scenario = launchApp()
        // Waits for every note that observeAllNotes returns, so a test never acts on a half-loaded
        // list.
        active.forEach { note -> compose.until { shows(note.title) } }
    }

    /** Taps the last clickable node showing [label] (the one in a sheet, menu or dialog on top). */
    private fun tap(label: String) {
        val all = compose.onAllNodes(hasText(label) and hasClickAction())
        // Walks the matches from last to first and clicks the first one that is displayed, so a
        // dialog button wins over a same-named menu item beneath it; first() throws if none is
        // displayed.
        all.fetchSemanticsNodes().indices.reversed().map { all[it] }.first { it.isDisplayed() }.performClick()
        compose.waitForIdle()
    }
    private fun tap(id: Int) = tap(text(id))
    /**
     * onNodeWithContentDescription needs exactly one match, so each header icon's description must
     * be unique on screen.
     */
    private fun header(id: Int) { compose.onNodeWithContentDescription(text(id)).performClick(); compose.waitForIdle() }
    private fun menu(title: String, item: Int) {
        compose.until { shows(title) }
        // Long-presses at half the width and 5% of the height of the title node, a point that
        // stays inside the card's title.
        compose.onNodeWithText(title).performTouchInput { longClick(percentOffset(0.5f, 0.05f)) }
        tap(item)
    }
    private fun drawer(item: String) { header(R.string.drawer_title); tap(item) }
    /**
     * Takes the next started activity and returns the intent wrapped in its EXTRA_INTENT, which is
     * where a chooser carries the share intent. Each call consumes one started activity, so calls
     * must match exports one to one.
     */
    private fun sharedIntent(): Intent = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test fun fabCreatesNoteAndOpensEditor() {
        start()
        header(R.string.new_note)
        // The editor counts as open once a back button exists, and exactly one note must have been
        // created by the single click.
        compose.until { active.size == 1 && compose.onAllNodesWithContentDescription(text(R.string.cd_back)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun drawerSectionsShowCountsAndCloseOnChoice() {
        start({ seed("Fav", fav = true) }, { seed("Plain") }, { seed("Binned", deletedAt = System.currentTimeMillis()) })
        header(R.string.drawer_title)
        // Each drawer row has to carry both its label and the count 1: one favourite and one
        // trashed note were seeded.
        compose.onNode(hasText(text(R.string.drawer_favorites)) and hasText("1")).assertExists()
        compose.onNode(hasText(text(R.string.drawer_trash)) and hasText("1")).assertExists()
        tap(R.string.drawer_favorites)
        compose.until { !shows("Plain") }
        compose.onNodeWithText("Fav").assertExists()
        // Checks that the drawer closed after the choice: its All notes entry is still in the tree
        // but no longer on screen.
        compose.onNodeWithText(text(R.string.drawer_all_notes)).assertIsNotDisplayed()
        drawer(text(R.string.drawer_trash))
        compose.until { shows("Binned") && !shows("Fav") }
    }

    @Test fun searchMatchesTitleTextAndTagsAndHighlights() {
        // Matches are spread over a title (T1), body text (T2) and a tag (T3), while T4 must drop
        // out.
        start({ seed("T1 moon") }, { seed("T2", "full moon rising") }, { seed("T3", tags = listOf("moon")) }, { seed("T4", "sun") })
        header(R.string.search_title)
        compose.onNode(hasSetTextAction()).performTextInput("moon")
        compose.until { !shows("T4") }
        listOf("T1 moon", "T2", "T3").forEach { compose.onNodeWithText(it).assertExists() }
        // Collects the span styles of every text in T2's node; the single expected span is the
        // highlight on the matched word in the body.
        val spans = compose.onNodeWithText("T2").fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text).orEmpty().flatMap { it.spanStyles }
        assertEquals(1, spans.size)
    }

    @Test fun sortByTitleOrByLastChange() {
        start({ seed("Alpha", updated = 1) }, { seed("Beta", updated = 2) })
        fun top(t: String) = compose.onNodeWithText(t).fetchSemanticsNode().positionInRoot.y
        // Default order puts the newer change first: Beta (updatedAt 2) sits above Alpha
        // (updatedAt 1), judged by y position in the root.
        compose.until { shows("Alpha") && top("Beta") < top("Alpha") }
        header(R.string.sort_notes)
        tap(R.string.sort_by_title)
        compose.until { top("Alpha") < top("Beta") }
    }

    @Test fun tagChipsFilterTheList() {
        start({ seed("Rapper", tags = listOf("rap")) }, { seed("Popper", tags = listOf("pop")) })
        // "rap" appears on more than one node, so onFirst picks one of them; the later "pop" click
        // uses onLast for the same reason.
        compose.onAllNodesWithText("rap").onFirst().performClick()
        compose.until { !shows("Popper") }
        tap(R.string.all_tags)
        compose.until { shows("Popper") }
        compose.onAllNodesWithText("pop").onLast().performClick()
        compose.until { !shows("Rapper") }
    }

    @Test fun newFolderThenFolderAndTagsSavedTogether() {
        start({ seed("Song") })
        // Creates folder "Demos" from the drawer; the dialog's text field is the only node with a
        // set-text action.
        drawer(text(R.string.create_folder))
        compose.onNode(hasSetTextAction()).performTextInput("Demos")
        tap(R.string.save)
        menu("Song", R.string.edit_meta)
        compose.until { shows("Demos") }
        tap("Demos")
        // The tags field takes a comma-separated list; "rap, live" must come back as two tags with
        // no spaces.
        compose.onNode(hasSetTextAction()).performTextReplacement("rap, live")
        tap(R.string.save)
        // A non-zero folderId is the sign that the meta sheet saved, so the later reads see both
        // folder and tags.
        compose.until { note("Song").folderId != 0L }
        // One list compares the tags and the folder name together: ["rap", "live"] + "Demos".
        assertEquals(listOf("rap", "live", "Demos"), note("Song").run { tags + folderName })
        drawer("Demos")
        // Opening the folder from the drawer must title the screen with the screen_folder format
        // filled with the folder name.
        compose.until { shows(app.getString(R.string.screen_folder, "Demos")) }
    }

    @Test fun renameDuplicateFavouriteAndPin() {
        start({ seed("Old") })
        menu("Old", R.string.rename)
        compose.onNode(hasSetTextAction()).performTextReplacement("New")
        tap(R.string.save)
        compose.until { active.map { it.title } == listOf("New") }
        menu("New", R.string.duplicate)
        // A duplicate keeps the source note and adds a copy whose title has the " (копия)" suffix.
        compose.until { active.any { it.title == "New (копия)" } }
        menu("New", R.string.add_to_favorites)
        compose.until { note("New").isFavorite }
        menu("New", R.string.pin_note)
        compose.until { note("New").pinned }
    }

    @Test fun trashRestoreDeleteForeverEmptyAndPurgeAfter30Days() {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        var old = 0L
        var recent = 0L
        // The seed lambdas write the new ids into old and recent so later steps can query those
        // exact notes.
        start({ seed("Keep") }, { old = seed("Old", deletedAt = now - 31 * day) }, { recent = seed("Recent", deletedAt = now - 29 * day) })
        // Deleted 31 days ago, "Old" is past the 30-day limit and must be purged on its own, while
        // "Recent" at 29 days must stay in the trash.
        compose.until { io { notes().getNote(old) } == null }
        assertTrue(io { notes().getNote(recent) }!!.isTrashed)
        menu("Keep", R.string.move_to_trash)
        // The menu item opens a confirmation dialog whose button has the same label; tap picks
        // that dialog button because it is the last match.
        tap(R.string.move_to_trash)
        compose.until { active.isEmpty() }
        drawer(text(R.string.drawer_trash))
        menu("Keep", R.string.restore)
        compose.until { active.size == 1 }
        menu("Recent", R.string.delete_forever)
        tap(R.string.delete_forever)
        compose.until { io { notes().getNote(recent) } == null }
        // Trashes "Keep" through the repository while the trash screen is open; the screen must
        // pick up the change without a reload.
        io { notes().moveToTrash(note("Keep")) }
        compose.until { shows("Keep") }
        tap(R.string.empty_trash)
        tap(R.string.delete_forever)
        // Emptying is judged on the repository's Trash section, not on the screen.
        compose.until { io { notes().observeNotes(NotesFilter(NotesListSection.Trash)).first() }.isEmpty() }
    }

    @Test fun importTxtBecomesNoteTitledByFirstLine() {
        start()
        // The first line is blank and the title line has padding, so the title must come from the
        // first non-blank line, trimmed.
        val file = File(app.cacheDir, "in.txt").apply { writeText("\n  My Song  \nsecond line") }
        header(R.string.import_txt)
        scenario.onActivity {
            val shadow = shadowOf(it)
            // Answers the document picker the header action started, handing back RESULT_OK and
            // the file's Uri in the result's data.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.until { active.singleOrNull()?.title == "My Song" }
        // The body is stored exactly as read; only the title is derived.
        assertEquals("\n  My Song  \nsecond line", active.single().content)
    }

    @Test fun exportTxtPdfAndDocxFromCardMenu() {
        // The body holds '<' and '&' so the DOCX check can see that XML escaping is applied.
        start({ seed("Verse", "a < b & c\nline two") })
        menu("Verse", R.string.export_txt)
        assertEquals("text/plain", sharedIntent().type)
        menu("Verse", R.string.export_pdf)
        assertEquals("application/pdf", sharedIntent().type)
        // Under ShadowPdfDocument the PDF file holds plain text: the title, then each body line,
        // each ending in a newline.
        assertEquals("Verse\na < b & c\nline two\n", File(app.cacheDir, "Verse.pdf").readText())
        menu("Verse", R.string.export_docx)
        val uri = sharedIntent().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("Verse.docx", uri.lastPathSegment)
        // Reads every zip entry into a map of name to text; generateSequence stops when nextEntry
        // returns null.
        val parts = ZipInputStream(File(app.cacheDir, "export/Verse.docx").inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
        }
        // The DOCX must have exactly these three parts, no more.
        assertEquals(setOf("[Content_Types].xml", "_rels/.rels", "word/document.xml"), parts.keys)
        val doc = parts.getValue("word/document.xml")
        // Each expected run sits between '>' and '<', so this checks element text, with &lt; and
        // &amp; escaped.
        listOf(">Verse<", ">a &lt; b &amp; c<", ">line two<").forEach { assertTrue(doc, it in doc) }
    }

    @Test fun helpAndAboutFromDrawer() {
        start()
        drawer(text(R.string.drawer_help))
        compose.onNodeWithText(text(R.string.help_instruction_intro)).assertExists()
        header(R.string.cd_back)
        drawer(text(R.string.drawer_about_author))
        // Substring matching, because the author screen's text includes the email title as part of
        // a longer string.
        compose.onNodeWithText(text(R.string.author_email_title), substring = true).assertExists()
    }
}
