/*
 * Tests the drawing layer both end to end and in parts. Handwriting drawn on the drawing screen or
 * in the editor's ink mode must be recognised into placed words saved in the note's drawingJson.
 * Unit tests pin down DrawingJson encoding, stroke straightening, shape building, handwriting
 * layout, and the EditorDrawingController's undo, redo and timed recognition. The UI tests swipe a
 * stroke, move the main looper forward so the recogniser's flush can run, and then poll the stored
 * note.
 */
package com.caldador.ui.drawing

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import com.caldador.R
import com.caldador.app
import com.caldador.text
import com.caldador.closeApps
import com.caldador.drawing.DrawingJson
import com.caldador.drawing.ink.HandwritingLayout
import com.caldador.drawing.ink.InkRecognizer
import com.caldador.drawing.ink.InkRefiner
import com.caldador.drawing.ink.InkShapeBuilder
import com.caldador.drawing.model.DrawingDocument
import com.caldador.drawing.model.DrawingTool
import com.caldador.drawing.model.InkPoint
import com.caldador.drawing.model.InkStroke
import com.caldador.drawing.model.PlacedWord
import com.caldador.domain.model.Note
import com.caldador.freshSettings
import com.caldador.io
import com.caldador.launchApp
import com.caldador.notes
import com.caldador.until
import com.caldador.ui.editor.EditorDrawingController
import com.caldador.ui.editor.EditorDrawingState
import com.caldador.ui.theme.CaldaDorTheme
import java.time.Duration
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlin.math.roundToInt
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
@Config(qualifiers = "w480dp-h800dp")
class InkTest {
    /**
     * The rule is empty, so each test starts its own activity through launchApp, and close() shuts
     * it down through closeApps.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @After fun close() = closeApps()
    private fun note(content: String) = io { notes().upsert(Note(title = "T", content = content, createdAt = 1, updatedAt = 1)) }
    /**
     * Builds a black stroke of width 4, using PEN unless another tool is given, with one InkPoint
     * for each coordinate pair.
     */
    private fun stroke(vararg p: Pair<Float, Float>, tool: DrawingTool = DrawingTool.PEN) =
        InkStroke(p.map { InkPoint(it.first, it.second) }, 0xFF000000, 4f, tool)

    @Test fun drawingScreenWritesHandwritingIntoTheNote() {
        freshSettings()
        val id = note("Куплет")
        // Nothing in the app links to the DRAWING route; the screen is shown with the note's id as its argument.
        launchApp { putExtra("noteId", id) }.onActivity { it.setContent { CaldaDorTheme { DrawingScreen({}, {}) } } }
        compose.onNodeWithText(text(R.string.tool_handwriting)).performScrollTo().performClick()
        // A single vertical swipe of 120 px through the centre, which the checks below expect to
        // be read as the digit 1.
        compose.onRoot().performTouchInput { swipe(Offset(centerX, centerY - 60f), Offset(centerX, centerY + 60f), 200) }
        compose.waitForIdle()
        // Moves the main looper 600 ms ahead so the recogniser's timed flush can fire before the
        // stored drawing is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        compose.until { DrawingJson.decode(io { notes().getNote(id)!!.drawingJson }).placedWords.map { it.text } == listOf("1") }
        // Appending puts the placed words into the note's content after a line break, so "Куплет"
        // becomes "Куплет\n1".
        compose.onNodeWithText(text(R.string.append_drawing_to_note)).performClick()
        compose.until { io { notes().getNote(id)!!.content } == "Куплет\n1" }
    }

    @Test fun editorInkModeRecognisesHandwritingIntoPlacedWords() {
        freshSettings()
        val id = note("раз\nдва\nтри\nчетыре\nпять")
        launchApp { putExtra("open_note_id", id) }
        compose.onNodeWithContentDescription(text(R.string.open_drawing)).performClick()
        // The toolbar's tools are icons only: HANDWRITING is the ninth 40 dp button of the row under the model status.
        compose.until { compose.onAllNodesWithText(text(R.string.ink_model_ready)).fetchSemanticsNodes().isNotEmpty() }
        // Toolbar buttons are searched for just below the bottom of the model status text.
        val top = compose.onNodeWithText(text(R.string.ink_model_ready)).fetchSemanticsNode().boundsInRoot.bottom
        val clickable = compose.onAllNodes(hasClickAction())
        val side = (40 * compose.onRoot().fetchSemanticsNode().layoutInfo.density.density).roundToInt()
        // Keeps the clickable nodes whose top lies within three button sizes below the status and
        // whose width is exactly 40 dp in pixels. Sorted by left edge, index 8 is the ninth of
        // these.
        val tools = clickable.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top in top..top + 3f * side && it.value.size.width == side }
        clickable[tools.sortedBy { it.value.boundsInRoot.left }[8].index].performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.done)).performClick()
        // Swipes down the whole text field, from 10 px below its top to 10 px above its bottom.
        // This makes one vertical stroke, which is read as "1".
        compose.onNode(hasSetTextAction()).performTouchInput { swipe(Offset(centerX, 10f), Offset(centerX, height - 10f), 200) }
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        compose.onNodeWithContentDescription(text(R.string.cd_back)).performClick()
        compose.until { DrawingJson.decode(io { notes().getNote(id)!!.drawingJson }).placedWords.map { it.text } == listOf("1") }
    }

    @Test fun drawingJsonRoundTrip() {
        val doc = DrawingDocument(listOf(stroke(1f to 2f, 3f to 4f, tool = DrawingTool.OVAL)), listOf(PlacedWord("слово", 5f, 6f, 18f)), 0xFFFFFDE7)
        assertEquals(doc, DrawingJson.decode(DrawingJson.encode(doc)))
        // Unparseable JSON decodes to an empty DrawingDocument instead of throwing.
        assertEquals(DrawingDocument(), DrawingJson.decode("{broken"))
    }

    @Test fun straightenAndShapes() {
        // The middle point lies only 3 off the line from (0,0) to (100,0), so straightening leaves
        // just the two end points.
        assertEquals(2, InkRefiner.enhanceStroke(stroke(0f to 0f, 50f to 3f, 100f to 0f), true, false).points.size)
        // Here the middle point lies 40 off the line and the stroke returns to its start, so all
        // four points are kept.
        assertEquals(4, InkRefiner.enhanceStroke(stroke(0f to 0f, 50f to 40f, 100f to 0f, 0f to 0f), true, false).points.size)
        // The rectangle is dragged from (30,20) back to (10,5), yet it still starts at the smaller
        // corner (10,5) and closes back on it, giving five points.
        assertEquals(listOf(InkPoint(10f, 5f), InkPoint(30f, 5f), InkPoint(30f, 20f), InkPoint(10f, 20f), InkPoint(10f, 5f)),
            InkShapeBuilder.build(DrawingTool.RECT, InkPoint(30f, 20f), InkPoint(10f, 5f)))
    }

    @Test fun handwritingLayoutWrapsPlacedWords() {
        val layout = HandwritingLayout(canvasWidth = 200f)
        val words = listOf("раз", "два", "три", "четыре").map { layout.placeWord(it, emptyList()) }
        // On a 200-wide canvas the first three words share the line at y 52. The fourth wraps to y
        // 80, which is 28 lower, and starts again at x 24.
        assertEquals(listOf(52f, 52f, 52f, 80f), words.map { it.y })
        assertEquals(24f, words[3].x)
    }

    @Test fun strokesUndoRedoAndHandwritingBecomesAWord() {
        val scope = TestScope()
        var drawing = EditorDrawingState()
        val saved = mutableListOf<String>()
        // The controller reports each new state through the first lambda and each saved drawing
        // JSON through the second. As a result, drawing and saved hold what the editor would
        // receive. Coroutines on the TestScope run only when the test advances it.
        val controller = EditorDrawingController(scope, InkRecognizer(app), { drawing = it }, { saved += it })
        fun line(x: Float, t: Long, dx: Float = 0f, y: Float = 0f) {
            controller.beginStroke(x, y, t); controller.moveStroke(x + dx / 2, y + 40f - dx / 2, t + 5); controller.moveStroke(x + dx, y + 80f - dx, t + 10); controller.endStroke(t + 10)
        }
        /** Lets the flush timers fire and the recogniser's answer come back through the main looper. */
        fun settle() {
            scope.advanceTimeBy(600)
            // Recognition passes work between the test scope and the main looper, so the two are
            // run in turn three times and the scope once more.
            repeat(3) { scope.runCurrent(); shadowOf(Looper.getMainLooper()).idle() }
            scope.runCurrent()
        }
        line(10f, 0); line(30f, 100)
        controller.undo()
        assertEquals(1 to true, drawing.document.strokes.size to drawing.canRedo)
        // After redo and undo, the second stroke is back on the redo stack. Drawing a new stroke
        // at x 50 drops it, so the strokes start at x 10 and x 50 and redo is no longer offered.
        controller.redo(); controller.undo(); line(50f, 200)
        assertEquals(listOf(10f, 50f), drawing.document.strokes.map { it.points[0].x })
        assertEquals(false, drawing.canRedo)

        // Loading an empty string leaves a document with no strokes or words, so the handwriting
        // checks start from nothing.
        controller.load(""); controller.selectTool(DrawingTool.HANDWRITING)
        // A vertical line at x 20 from y 0 to y 80 and a horizontal line at y 40 from x 0 to x 80
        // cross at (20,40), forming a plus sign.
        line(20f, 1000); line(0f, 1100, dx = 80f, y = 40f)
        assertEquals(2, drawing.document.strokes.size)
        settle()
        assertEquals(listOf("+"), drawing.document.placedWords.map { it.text })
        // Once recognised, the strokes are removed from the document and the saved JSON holds the
        // word "+".
        assertTrue(drawing.document.strokes.isEmpty() && "\"+\"" in saved.last())

        // One word of three strokes 300 ms apart, longer than one flush delay in all: one placed word.
        controller.load(""); controller.selectTool(DrawingTool.HANDWRITING)
        line(20f, 3000); scope.advanceTimeBy(300); line(60f, 3300); scope.advanceTimeBy(300); line(100f, 3600)
        settle()
        // The three vertical strokes are read as the single word "111", not as three words of "1".
        assertEquals(listOf("111"), drawing.document.placedWords.map { it.text })
        // Undone before its flush, a stroke is recognised into no word.
        line(150f, 5000); controller.undo()
        settle()
        assertEquals(listOf("111"), drawing.document.placedWords.map { it.text })
    }
}
