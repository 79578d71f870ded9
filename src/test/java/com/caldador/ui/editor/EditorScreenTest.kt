/*
 * Drives the note editor in MainActivity through Compose semantics. Most tests open a stored note
 * with chosen settings through open, then act on the single editable field or on toolbar and menu
 * buttons found by their string resources. They check the field's annotated text, its text layout,
 * drawn pixels, or the note read back from the repository. The click helpers run compose.settle
 * after each tap, and idle moves the main looper clock forward for delayed work. open sets id and
 * scenario, and stored() and the pixel test read them, so open must run first.
 */
package com.caldador.ui.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ActivityScenario
import com.caldador.MainActivity
import com.caldador.R
import com.caldador.ShadowPdfDocument
import com.caldador.app
import com.caldador.closeApps
import com.caldador.domain.model.EditorFontFamily
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.Note
import com.caldador.domain.model.PaperPattern
import com.caldador.domain.model.PoetryStanzaTemplate
import com.caldador.domain.model.VerseLabelMode
import com.caldador.freshSettings
import com.caldador.io
import com.caldador.launchApp
import com.caldador.notes
import com.caldador.settings
import com.caldador.settle
import com.caldador.text
import com.caldador.until
import com.caldador.untilEditorShows
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class EditorScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    @After fun close() = closeApps()
    private var id = 0L
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Finds the one node on screen that accepts text: the editor's field, or the new folder's name
     * field in the folder test.
     */
    private val field get() = compose.onNode(hasSetTextAction())
    /**
     * Returns the field's current annotated text, spans included, as the editor shows it.
     */
    private fun shown() = field.fetchSemanticsNode().config[SemanticsProperties.EditableText]
    private fun click(label: String) = compose.onNodeWithText(label).performClick().also { compose.settle() }
    /** Taps a button of the editor's horizontally scrolled toolbar row. */
    private fun tool(res: Int) = compose.onNodeWithText(text(res)).performScrollTo().performClick().also { compose.settle() }
    private fun icon(res: Int) = compose.onNodeWithContentDescription(text(res)).performClick().also { compose.settle() }
    private fun stored() = io { notes().getNote(id)!! }
    /**
     * Asks the field for its TextLayoutResult through the semantics action, which fills the list.
     * single() requires exactly one result.
     */
    private fun layout() = mutableListOf<TextLayoutResult>().also { field.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
    /**
     * Moves the main looper clock forward by the given duration so delayed work such as autosave
     * can fire, then lets Compose catch up.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration).also { compose.waitForIdle() }

    /**
     * freshSettings runs before setup, so a test's settings changes apply to the reset store and
     * are in place before the note is stored and the editor launched.
     */
    private fun open(content: String, note: Note = Note(title = "T", content = "", createdAt = 1, updatedAt = 1), setup: suspend () -> Unit = {}) {
        freshSettings()
        io { setup() }
        id = io { notes().upsert(note.copy(content = content)) }
        scenario = launchApp { putExtra("open_note_id", id) }
        compose.untilEditorShows(content)
        compose.settle()
    }

    /**
     * Going back through the back icon triggers the save. The stored note is polled for the
     * expected content rather than checked once.
     */
    private fun backAndWaitSaved(content: String) {
        icon(R.string.cd_back)
        compose.until { stored().content == content }
    }

    @Test fun chosenFontFamilyReachesTheEditor() {
        open("строка") { settings().setFontFamily(EditorFontFamily.JETBRAINS_MONO) }
        val family = layout().layoutInput.style.fontFamily
        // Only checks that some family other than the default sans-serif reached the text style.
        assertTrue(family != null && family != FontFamily.SansSerif)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    @Test fun paperPatternIsDrawnOnThePageAndPlainDrawsNothing() {
        open("строка") { settings().setPaperPattern(PaperPattern.RULED) }
        // The paper background colour computed from the current settings. Any other colour on the
        // page edge counts as a drawn mark.
        val background = io { settings().settings.first() }.editorPaper().background.toArgb()
        // Pixels other than the paper's own down the page's right edge, below the text.
        fun marks(): Int {
            // The bitmap size matches the 411 × 891 configured for this test.
            val page = Bitmap.createBitmap(411, 891, Bitmap.Config.ARGB_8888)
            scenario.onActivity { it.window.decorView.draw(Canvas(page)) }
            // Scans the column 2 px in from the right edge, from just below the text field down to
            // the bottom, and counts pixels that differ from the background.
            return (field.fetchSemanticsNode().boundsInRoot.bottom.toInt() + 1 until page.height).count { page.getPixel(page.width - 2, it) != background }
        }
        assertTrue(marks() > 0)
        io { settings().setPaperPattern(PaperPattern.PLAIN) }
        // Polled, because the page redraws only after the settings change reaches the editor.
        compose.until { marks() == 0 }
    }

    @Test fun editAndBackSavesKeepingTheNotesOtherFields() {
        open("старое", Note(title = "T", content = "", createdAt = 1, updatedAt = 1, pinned = true, isFavorite = true))
        assertEquals("старое", shown().text)
        field.performTextReplacement("новое")
        backAndWaitSaved("новое")
        // The save writes the new content without clearing the pinned and favourite flags.
        assertTrue(stored().pinned && stored().isFavorite)
    }

    @Test fun autosaveRunsAfterTheIntervalFromSettings() {
        open("a") { settings().setAutoSaveIntervalMinutes(3) }
        field.performTextReplacement("б")
        // A pending save is shown as soon as the text changes.
        compose.onNodeWithText(text(R.string.saving), substring = true).assertExists()
        // One second past the three minutes set in setup.
        idle(Duration.ofMinutes(3).plusSeconds(1))
        compose.until { stored().content == "б" && compose.onAllNodesWithText(text(R.string.saved), substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun autosaveOffWaitsForBack() {
        open("a") { settings().setAutoSaveEnabled(false) }
        field.performTextReplacement("б")
        // Sixteen minutes of looper time pass with autosave off, and the stored content is still
        // the original.
        idle(Duration.ofMinutes(16))
        assertEquals("a", stored().content)
        backAndWaitSaved("б")
    }

    @Test fun undoAndRedoWholeWords() {
        open("")
        "один два".forEach { field.performTextInput(it.toString()) }
        // The text was typed one character at a time, yet undo removes the whole last word "два"
        // and keeps the space before it.
        icon(R.string.undo)
        assertEquals("один ", shown().text)
        icon(R.string.redo)
        assertEquals("один два", shown().text)
    }

    @Test fun boldThenClearFormatting() {
        open("слово тут")
        // Selected backwards: the shown selection keeps its direction.
        field.performSemanticsAction(SemanticsActions.SetSelection) { it(5, 0, true) }
        assertEquals(TextRange(5, 0), field.fetchSemanticsNode().config[SemanticsProperties.TextSelectionRange])
        click(text(R.string.fmt_menu)); click(text(R.string.fmt_bold))
        // Bold lands on characters 0 to 5, the word "слово", even though the selection runs
        // backwards.
        assertTrue(shown().spanStyles.any { it.item.fontWeight == FontWeight.Bold && it.start == 0 && it.end == 5 })
        click(text(R.string.fmt_menu)); click(text(R.string.fmt_clear))
        assertTrue(shown().spanStyles.none { it.item.fontWeight == FontWeight.Bold })
    }

    @Test fun rhymesAreHighlightedOnlyWhileEnabled() {
        open("мой кот\nмой рот")
        // "кот" and "рот" rhyme, so a span with a visible background is present at first.
        assertTrue(shown().spanStyles.any { it.item.background.alpha > 0f })
        // Rhyme, repetition and weak-rhyme highlighting are all turned off together, and the test
        // then expects no background span to remain.
        io { settings().setRhymeHighlight(false); settings().setHighlightRepetitions(false); settings().setHighlightWeakRhymes(false) }
        compose.until { shown().spanStyles.none { it.item.background.alpha > 0f } }
    }

    @Test fun selectingAWordOffersRhymesAndPickingOneReplacesIt() {
        open("кот\nрот\nвот")
        field.performTextInputSelection(TextRange(0, 3))
        // Rhyme suggestions for the selected "кот" come after a delay, so 400 ms of looper time
        // pass before one is tapped.
        idle(Duration.ofMillis(400))
        // onNodeWithText matches the whole text by default, so "рот" finds the suggestion and not
        // the three-line field.
        click("рот")
        assertEquals("рот\nрот\nвот", shown().text)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun gutterShowsLineNumbersSchemeLettersAndMeterMarks() {
        open("мой кот\nмой рот\nвот кот\nвот рот") {
            settings().setShowLineNumbers(true); settings().setShowRhymeScheme(true); settings().setMeterType(MeterType.entries.last())
        }
        // Each of the four lines rhymes with the others, so each gets the scheme letter A.
        compose.onAllNodesWithText("A").assertCountEquals(4)
        // Meter marks are drawn as "!" or "·", and the four lines carry four of them in total.
        assertEquals(4, listOf("!", "·").sumOf { compose.onAllNodesWithText(it).fetchSemanticsNodes().size })
        // The row of line 4 sits at the top of the text's line 4.
        assertEquals(field.fetchSemanticsNode().boundsInRoot.top + layout().getLineTop(3), compose.onNodeWithText("4").fetchSemanticsNode().boundsInRoot.top, 1f)
    }

    @Test fun verseLabelsAndInserts() {
        open("строка")
        // Puts the caret after the only line, at offset 6.
        field.performTextInputSelection(TextRange(6))
        click(text(R.string.song_structure_short)); click(text(R.string.extra_couplet))
        click(text(R.string.song_structure_short)); click(text(R.string.extra_chorus))
        // Both inserts go after the caret's line. The couplet is labelled "Куплет 2", and each
        // block comes with its blank lines.
        assertEquals("строка\nКуплет 2\n\n\nПрипев\n\n", shown().text)
        field.performTextInputSelection(TextRange(0))
        click(text(R.string.song_structure_short)); click(text(R.string.extra_duplicate))
        // With the caret at 0 and no selection, duplicate copies the whole first line below it.
        assertTrue(shown().text.startsWith("строка\nстрока\n"))
        // A selection that ends right before a line break is copied onto the line below.
        field.performTextInputSelection(TextRange(0, 6))
        click(text(R.string.song_structure_short)); click(text(R.string.extra_duplicate))
        assertTrue(shown().text.startsWith("строка\nстрока\nстрока\n"))
    }

    @Test fun smartLabelsNumberTheVerses() {
        open("") { settings().setVerseLabelMode(VerseLabelMode.SMART) }
        "Начало\n\nконец".forEach { field.performTextInput(it.toString()) }
        // Smart mode labels the first block as soon as text is typed into it.
        assertEquals("Куплет 1\nНачало\n\nконец", shown().text)
        "\n\n".forEach { field.performTextInput(it.toString()) }
        // "конец" is labelled "Куплет 2" only once a blank line follows it.
        assertEquals("Куплет 1\nНачало\n\nКуплет 2\nконец\n\n", shown().text)
        field.performTextReplacement("а\n\nб")
        // Rebuilding the labels after a replacement that left none numbers both blocks again.
        click(text(R.string.verse_labels)); click(text(R.string.rebuild_verse_labels))
        assertEquals("Куплет 1\nа\n\nКуплет 2\nб", shown().text)
        // On break: a break typed at the end labels the block typed after it.
        io { settings().setVerseLabelMode(VerseLabelMode.ON_BREAK) }
        field.performTextReplacement("а")
        "\n\nб".forEach { field.performTextInput(it.toString()) }
        // In this mode the block typed after the double break gets "Куплет 1", while the first
        // block "а" stays unlabelled.
        assertEquals("а\n\nКуплет 1\nб", shown().text)
    }

    @Test fun songTemplateKeepsAllBlocksAndCanBeUndone() {
        open("один\n\nдва\n\nтри")
        click(text(R.string.song_templates_section)); click("Куплет — припев")
        // The template labels the first two blocks in order and leaves the third block, "три",
        // without a label.
        assertEquals("Куплет 1\nодин\n\nПрипев\nдва\n\nтри", shown().text)
        click(text(R.string.song_structure_short)); click(text(R.string.song_structure_title))
        // Held near its bottom and dragged up by one card: the chorus moves to the top.
        compose.onNodeWithText("Припев: два").performTouchInput {
            // The card is pressed 1 px above its bottom edge and held for a second, then dragged
            // up by its own height plus 32 dp.
            down(bottomCenter - Offset(0f, 1f)); advanceEventTime(1_000); moveBy(Offset(0f, -height - 32.dp.toPx())); up()
        }
        click(text(R.string.done))
        assertEquals("Припев\nдва\n\nКуплет 1\nодин\n\nтри", shown().text)
        // Undo steps back one change at a time: first the reordering, then the template.
        icon(R.string.undo)
        assertEquals("Куплет 1\nодин\n\nПрипев\nдва\n\nтри", shown().text)
        icon(R.string.undo)
        assertEquals("один\n\nдва\n\nтри", shown().text)
        tool(R.string.poetry_templates_section); click(PoetryStanzaTemplate.VILLANELLE.title)
        // The villanelle template inserts its rhyme scheme as a line starting with "//".
        assertTrue("// A¹ b A² / a b A¹ / a b A² / a b A¹ / a b A² / a b A¹ A²\n" in shown().text)
    }

    @Test fun readingModeShowsLinesAndCloses() {
        open("первая\nвторая")
        icon(R.string.reading_mode)
        compose.onNodeWithText("первая").assertExists()
        icon(R.string.reading_close)
        compose.onNode(hasSetTextAction()).assertExists()
    }

    @Test fun statsAndVersionSnapshotRestore() {
        open("раз два\nтри")
        // The text "раз два\nтри" has 3 words on 2 lines, and the stats read 3 · 2.
        compose.onNodeWithText("${text(R.string.editor_stats)}: 3 · 2", substring = true).assertExists()
        // A version is saved by hand before the text is replaced, so the history holds the old
        // text to restore.
        tool(R.string.version_history_open); click(text(R.string.version_history_save_now)); click(text(R.string.done))
        field.performTextReplacement("другое")
        tool(R.string.version_history_open)
        // The history list is polled until the saved version shows.
        compose.until { compose.onAllNodesWithText("раз два", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("раз два", substring = true).performClick()
        compose.waitForIdle()
        assertEquals("раз два\nтри", shown().text)
    }

    @Config(shadows = [ShadowPdfDocument::class])
    @Test fun everyExportStartsAShareChooser() {
        open("строка")
        // For each export, the test opens the overflow menu, picks the entry and expects an
        // activity to be started. Reading nextStartedActivity removes that activity, so the next
        // export's peek sees only its own.
        listOf(R.string.export_txt, R.string.export_plain_text, R.string.export_pdf, R.string.export_docx, R.string.export_lrc, R.string.export_srt).forEach {
            icon(R.string.editor_overflow_menu); click(text(it))
            compose.until { shadowOf(app).peekNextStartedActivity() != null }
            assertNotNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Config(qualifiers = "w411dp-h891dp")
    @Test fun folderTagsAndBpmFromANoteOpenedInTheListAreSaved() {
        freshSettings()
        id = io { notes().upsert(Note(title = "Песня", content = "строка", createdAt = 1, updatedAt = 1)) }
        launchApp()
        compose.until { compose.onAllNodesWithText("Песня").fetchSemanticsNodes().isNotEmpty() }
        // A folder named "Демо" is created from the drawer before the note is opened, so the meta
        // editor can offer it.
        icon(R.string.drawer_title); click(text(R.string.create_folder))
        field.performTextInput("Демо"); click(text(R.string.save))
        click("Песня")
        compose.untilEditorShows("строка")
        tool(R.string.edit_meta)
        // Tags are typed as one comma-separated string and stored as two tags.
        compose.onNodeWithText(text(R.string.note_tags)).performTextInput("рок, демо")
        compose.onNodeWithText(text(R.string.drum_bpm_label_field)).performTextInput("120")
        // Tapping the folder's name in the meta editor puts the note in that folder.
        click("Демо")
        click(text(R.string.done))
        icon(R.string.cd_back)
        compose.until { stored().bpm == 120 }
        // The stored tags come first in the compared list, with the folder name appended after
        // them.
        assertEquals(listOf("рок", "демо", "Демо"), stored().run { tags + folderName })
    }
}
