/*
 * Turns pointer events into edits of a drawing document and reports every state change through
 * onState. Freehand strokes grow inside the document as they are drawn, while shape tools draw
 * only a preview until endStroke commits them. Handwriting strokes are batched into words,
 * recognized in coroutines on scope, and then replaced by a placed word. Each commit pushes a
 * snapshot onto undoStack and clears redoStack, and most commits also send the encoded JSON to
 * onPersist.
 */
package com.caldador.ui.editor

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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditorDrawingController(
    private val scope: CoroutineScope,
    private val inkRecognizer: InkRecognizer,
    private val onState: (EditorDrawingState) -> Unit,
    private val onPersist: (String) -> Unit,
) {
    private var state = EditorDrawingState()
    /**
     * The last entry is the document currently shown, and undo needs at least two entries. Before
     * load is called the stack is empty, so the first commit becomes the baseline and cannot be
     * undone.
     */
    private val undoStack = ArrayDeque<DrawingDocument>()
    private val redoStack = ArrayDeque<DrawingDocument>()
    /**
     * This default is used until setCanvasWidth is called, including when flushHandwriting or
     * clearInk builds a layout.
     */
    private var canvasWidth = 1080f
    private var handwritingLayout: HandwritingLayout? = null
    /**
     * Anchor and latest point of the current drag; only the shape-tool branches read them.
     */
    private var shapeStart: InkPoint? = null
    private var shapeEnd: InkPoint? = null
    /**
     * These handwriting strokes are already in the document and wait for recognition as one word.
     */
    private var pendingWordStrokes = mutableListOf<InkStroke>()
    /**
     * Set when a handwriting stroke ends and compared with the first point time of the next
     * handwriting stroke.
     */
    private var lastStrokeEndMs = 0L

    fun load(json: String) {
        // Loading does not persist, and resetHistory then makes the loaded document the only undo
        // entry.
        state = state.copy(document = DrawingJson.decode(json), previewStroke = null)
        resetHistory()
        emit()
    }

    fun prepareInkModel() {
        scope.launch {
            // inkReady takes whatever ensureRussianModel reports, and the emit happens only after
            // the call returns.
            val ready = inkRecognizer.ensureRussianModel()
            state = state.copy(inkReady = ready)
            emit()
        }
    }

    fun toggleMode(): Boolean {
        state = state.copy(modeEnabled = !state.modeEnabled, previewStroke = null)
        emit()
        return state.modeEnabled
    }

    fun setCanvasWidth(width: Float) {
        canvasWidth = width
        // A new layout is built on every call, and nothing is emitted.
        handwritingLayout = HandwritingLayout(canvasWidth = width)
    }

    fun selectTool(tool: DrawingTool) {
        state = state.copy(tool = tool, previewStroke = null)
        emit()
    }

    fun setColor(argb: Long) {
        state = state.copy(colorArgb = argb)
        emit()
    }

    fun setStrokeWidth(width: Float) {
        // Width is clamped to 1..96, so 0 becomes 1 and 100 becomes 96.
        state = state.copy(strokeWidth = width.coerceIn(1f, 96f))
        emit()
    }

    fun toggleStraighten() {
        state = state.copy(autoStraighten = !state.autoStraighten)
        emit()
    }

    fun toggleEnhance() {
        state = state.copy(autoEnhance = !state.autoEnhance)
        emit()
    }

    fun beginStroke(x: Float, y: Float, timeMs: Long) {
        val start = InkPoint(x, y, timeMs)
        shapeStart = start
        shapeEnd = start
        // Shape tools draw only into previewStroke while dragging; the document gets the stroke
        // once, in endStroke.
        if (InkShapeBuilder.isShapeTool(state.tool)) {
            // The preview starts as a two-point stroke with both points at the touch position.
            state = state.copy(previewStroke = newStroke(listOf(start, start)))
            emit()
            return
        }
        // A freehand stroke is appended without commit, so no history entry exists until
        // endStroke.
        val stroke = newStroke(listOf(start))
        state = state.copy(
            document = state.document.copy(strokes = state.document.strokes + stroke),
            previewStroke = null,
        )
        emit()
    }

    fun moveStroke(x: Float, y: Float, timeMs: Long) {
        val end = InkPoint(x, y, timeMs)
        shapeEnd = end
        if (InkShapeBuilder.isShapeTool(state.tool)) {
            // Moves with no recorded start are ignored.
            val start = shapeStart ?: return
            val pts = InkShapeBuilder.build(state.tool, start, end)
            state = state.copy(previewStroke = newStroke(pts))
            emit()
            return
        }
        val strokes = state.document.strokes.toMutableList()
        if (strokes.isEmpty()) return
        // Freehand moves extend whichever stroke is last in the document, which is the one
        // beginStroke appended.
        val last = strokes.removeAt(strokes.lastIndex)
        strokes.add(last.copy(points = last.points + end))
        state = state.copy(document = state.document.copy(strokes = strokes))
        emit()
    }

    fun endStroke(timeMs: Long) {
        if (InkShapeBuilder.isShapeTool(state.tool)) {
            val start = shapeStart ?: return
            val end = shapeEnd ?: return
            val points = InkShapeBuilder.build(state.tool, start, end)
            // The tool is passed explicitly, matching the default, so colour and width follow the
            // same eraser rule as the preview stroke.
            val stroke = newStroke(points, state.tool)
            commit(state.document.strokes + stroke, state.document.placedWords)
            shapeStart = null
            shapeEnd = null
            state = state.copy(previewStroke = null)
            emit()
            return
        }

        val strokes = state.document.strokes.toMutableList()
        if (strokes.isEmpty()) return
        // The in-progress stroke is taken off, refined if either toggle is on, and then either
        // committed or handed on as handwriting.
        var last = strokes.removeAt(strokes.lastIndex)
        if (state.autoEnhance || state.autoStraighten) {
            last = InkRefiner.enhanceStroke(last, state.autoStraighten, state.autoEnhance)
        }
        // This checks the tool stored on the stroke when it was begun, not the currently selected
        // tool.
        if (last.tool == DrawingTool.HANDWRITING) {
            handleHandwriting(strokes, last, timeMs)
        } else {
            strokes.add(last)
            commit(strokes, state.document.placedWords)
            emit()
        }
    }

    fun undo() {
        // A single entry means only the baseline remains, so there is nothing to step back to.
        if (undoStack.size <= 1) return
        redoStack.addLast(undoStack.removeLast())
        // Handwriting still waiting for recognition is dropped, so its flush places no word.
        pendingWordStrokes.clear()
        applyDoc(undoStack.last())
    }

    fun redo() {
        if (redoStack.isEmpty()) return
        val doc = redoStack.removeLast()
        undoStack.addLast(doc)
        applyDoc(doc)
    }

    /**
     * Every stroke is refined with the current toggles as one undoable step.
     */
    fun enhanceAll() {
        val doc = state.document
        val strokes = InkRefiner.enhanceAll(doc.strokes, state.autoStraighten, state.autoEnhance)
        commit(strokes, doc.placedWords)
        emit()
    }

    fun clearInk() {
        // Returning early here keeps an empty canvas from adding a history step.
        if (state.document.strokes.isEmpty() && state.document.placedWords.isEmpty()) return
        state = state.copy(previewStroke = null)
        shapeStart = null
        shapeEnd = null
        pendingWordStrokes.clear()

        val beforeClear = state.document.copy()
        // The current document is pushed only if it differs from the top entry, for example when a
        // freehand stroke is still uncommitted, so undo can bring it back.
        if (undoStack.isEmpty() || undoStack.last() != beforeClear) {
            undoStack.addLast(beforeClear)
        }
        val cleared = beforeClear.copy(strokes = emptyList(), placedWords = emptyList())
        undoStack.addLast(cleared)
        redoStack.clear()
        applyDoc(cleared)
        state = state.copy(
            canUndo = undoStack.size > 1,
            canRedo = false,
        )
        // A fresh layout is built for word placement after the canvas is emptied.
        handwritingLayout = HandwritingLayout(canvasWidth = canvasWidth)
        emit()
    }

    fun currentJson(): String = DrawingJson.encode(state.document)

    private fun handleHandwriting(strokes: MutableList<InkStroke>, last: InkStroke, timeMs: Long) {
        // If the stroke has no points, its end time stands in for its start. Example: the previous
        // stroke ended at 1000 and this one starts at 1600, so the gap is 600 and the pending word
        // is flushed.
        val gap = (last.points.firstOrNull()?.t ?: timeMs) - lastStrokeEndMs
        // Strokes starting more than 450 ms after the previous handwriting stroke ended start a
        // new word, so the pending batch is recognized first.
        if (pendingWordStrokes.isNotEmpty() && gap > 450) {
            flushHandwriting()
        }
        pendingWordStrokes.add(last)
        lastStrokeEndMs = timeMs
        // This still adds an undo entry but does not persist, so the raw handwriting reaches
        // onPersist only if a later commit includes it.
        commit(strokes + last, state.document.placedWords, persist = false)
        // Every handwriting stroke schedules its own flush, which runs only while this stroke is
        // still the batch's latest, so the word is flushed 550 ms after its last stroke.
        scope.launch {
            delay(550)
            // Identity comparison means any stroke added after last cancels this flush.
            if (pendingWordStrokes.lastOrNull() === last) flushHandwriting()
        }
    }

    private fun flushHandwriting() {
        // The batch is copied and cleared at once, so strokes drawn while recognition runs start a
        // new word.
        val batch = pendingWordStrokes.toList()
        pendingWordStrokes.clear()
        scope.launch {
            // When recognition returns null, an ellipsis is placed as the word.
            val text = inkRecognizer.recognize(batch) ?: "…"
            val word = (handwritingLayout ?: HandwritingLayout(canvasWidth = canvasWidth).also {
                handwritingLayout = it
            }).placeWord(text, batch)
            // The document is read when recognition finishes, so strokes drawn meanwhile are kept.
            // Any stroke with the same points and tool as a batch stroke is removed.
            val remaining = state.document.strokes.filterNot { s ->
                batch.any { it.points == s.points && it.tool == s.tool }
            }
            commit(remaining, state.document.placedWords + word)
            emit()
        }
    }

    /**
     * An eraser paints in the background colour at three times the width, so width 8 becomes 24.
     */
    private fun newStroke(points: List<InkPoint>, tool: DrawingTool = state.tool) = InkStroke(
        points = points,
        colorArgb = if (tool == DrawingTool.ERASER) state.document.backgroundArgb else state.colorArgb,
        width = if (tool == DrawingTool.ERASER) state.strokeWidth * 3f else state.strokeWidth,
        tool = tool,
    )

    private fun commit(
        strokes: List<InkStroke>,
        words: List<PlacedWord>,
        persist: Boolean = true,
    ) {
        // Every call adds a history entry, so canUndo becomes true once two entries exist.
        val doc = state.document.copy(strokes = strokes, placedWords = words)
        undoStack.addLast(doc)
        redoStack.clear()
        state = state.copy(
            document = doc,
            canUndo = undoStack.size > 1,
            canRedo = false,
        )
        if (persist) onPersist(DrawingJson.encode(doc))
        emit()
    }

    /**
     * This changes neither stack and always persists the shown document.
     */
    private fun applyDoc(doc: DrawingDocument) {
        state = state.copy(
            document = doc,
            canUndo = undoStack.size > 1,
            canRedo = redoStack.isNotEmpty(),
        )
        onPersist(DrawingJson.encode(doc))
        emit()
    }

    private fun resetHistory() {
        undoStack.clear()
        redoStack.clear()
        // The current document becomes the only baseline entry.
        undoStack.addLast(state.document)
        state = state.copy(canUndo = false, canRedo = false)
    }

    private fun emit() = onState(state)
}
