/*
 * Holds the state of a drawing screen tied to one note and turns pointer events into strokes,
 * history entries and saved drawing data. Strokes grow through beginStroke, appendPoint and
 * endStroke, in that order. Finished handwriting strokes are grouped into words, sent to the
 * recognizer and replaced on the canvas by placed words. Every committed document goes through
 * commitDocument, which keeps the undo and redo stacks and the exposed state in step and usually
 * saves the note's drawing JSON through the repository.
 */
package com.caldador.ui.drawing

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldador.data.repository.NoteRepository
import com.caldador.drawing.DrawingJson
import com.caldador.drawing.ink.HandwritingLayout
import com.caldador.drawing.ink.InkRecognizer
import com.caldador.drawing.ink.InkRefiner
import com.caldador.drawing.ink.InkShapeBuilder
import com.caldador.drawing.model.DrawingDocument
import com.caldador.drawing.model.DrawingTool
import com.caldador.drawing.model.InkPoint
import com.caldador.drawing.model.InkStroke
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DrawingViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val noteRepository: NoteRepository,
    private val inkRecognizer: InkRecognizer,
) : ViewModel() {

    /**
     * Falls back to 0 when the navigation argument is absent.
     */
    private val noteId: Long = savedStateHandle.get<Long>("noteId") ?: 0L

    private val _state = MutableStateFlow(DrawingUiState(noteId = noteId))
    val state: StateFlow<DrawingUiState> = _state.asStateFlow()

    /**
     * The last entry is always the document on screen, and the bottom entry is the baseline that
     * undo never removes.
     */
    private val undoStack = ArrayDeque<DrawingDocument>()
    private val redoStack = ArrayDeque<DrawingDocument>()
    /**
     * Handwriting strokes of the word still being written, not yet recognized.
     */
    private val pendingWordStrokes = mutableListOf<InkStroke>()
    private var lastStrokeEndMs: Long = 0L
    /**
     * Positions recognized words. It stays null until a width is set or a word is flushed.
     */
    private var handwritingLayout: HandwritingLayout? = null

    init {
        viewModelScope.launch {
            // If the note is missing, no baseline is pushed, so the first committed document
            // becomes the bottom entry.
            val note = noteRepository.getNote(noteId) ?: return@launch
            val doc = DrawingJson.decode(note.drawingJson)
            _state.value = _state.value.copy(document = doc)
            pushHistory()
        }
        viewModelScope.launch {
            // Runs in parallel with loading, so inkReady may change before or after the document
            // arrives.
            val ok = inkRecognizer.ensureRussianModel()
            _state.update { it.copy(inkReady = ok, inkStatus = if (ok) "ready" else "error") }
        }
    }

    fun setCanvasWidth(width: Float) {
        _state.update { it.copy(canvasWidthPx = width) }
        // The handwriting layout restarts at the new width
        handwritingLayout = HandwritingLayout(canvasWidth = width)
    }

    fun selectTool(tool: DrawingTool) = _state.update { it.copy(tool = tool) }

    fun setColor(argb: Long) = _state.update { it.copy(colorArgb = argb) }

    /**
     * For example, 60 becomes 48 and 0.5 becomes 1.
     */
    fun setStrokeWidth(width: Float) = _state.update { it.copy(strokeWidth = width.coerceIn(1f, 48f)) }

    fun toggleStraighten() = _state.update { it.copy(autoStraighten = !it.autoStraighten) }

    fun toggleEnhance() = _state.update { it.copy(autoEnhance = !it.autoEnhance) }

    fun beginStroke(x: Float, y: Float, t: Long) {
        val s = _state.value
        // The eraser paints with the background colour at three times the width, so a width of 8
        // erases a 24 px band.
        val stroke = InkStroke(
            points = listOf(InkPoint(x, y, t)),
            colorArgb = if (s.tool == DrawingTool.ERASER) s.document.backgroundArgb else s.colorArgb,
            width = if (s.tool == DrawingTool.ERASER) s.strokeWidth * 3f else s.strokeWidth,
            tool = s.tool,
        )
        // The live stroke goes into the document without a history entry, and endStroke later
        // replaces it.
        _state.update { it.copy(document = it.document.copy(strokes = it.document.strokes + stroke)) }
    }

    fun appendPoint(x: Float, y: Float, t: Long) {
        // Extends only the last stroke. A point that arrives before any stroke exists is ignored.
        _state.update { st ->
            val strokes = st.document.strokes.toMutableList()
            if (strokes.isEmpty()) return@update st
            val last = strokes.last()
            strokes[strokes.lastIndex] = last.copy(points = last.points + InkPoint(x, y, t))
            st.copy(document = st.document.copy(strokes = strokes))
        }
    }

    fun endStroke(t: Long) {
        val s = _state.value
        val strokes = s.document.strokes.toMutableList()
        if (strokes.isEmpty()) return
        // The raw stroke is taken off so its refined form can replace it.
        var finished = strokes.removeAt(strokes.lastIndex)

        if (s.autoEnhance || s.autoStraighten) {
            finished = InkRefiner.enhanceStroke(finished, s.autoStraighten, s.autoEnhance)
        }

        if (InkShapeBuilder.isShapeTool(finished.tool)) {
            finished = InkRefiner.finalizeShape(finished)
        }

        if (finished.tool == DrawingTool.HANDWRITING) {
            // The pause runs from the previous handwriting stroke's end to this stroke's first
            // point. If one ended at 1000 and this one starts at 1500, the gap of 500 exceeds 450,
            // so the earlier word is recognized first.
            val gap = (finished.points.firstOrNull()?.t ?: t) - lastStrokeEndMs
            if (pendingWordStrokes.isNotEmpty() && gap > 450L) {
                flushPendingWord()
            }
            pendingWordStrokes.add(finished)
            lastStrokeEndMs = t
            val displayStrokes = strokes + finished
            // Handwriting is recorded in history but not saved, because its raw strokes last only
            // until the word is placed.
            commitDocument(s.document.copy(strokes = displayStrokes), persist = false)
            // Each handwriting stroke starts its own 500 ms timer, which flushes only while that
            // stroke is still the latest pending one, so a word is flushed 500 ms after its last
            // stroke together with the earlier ones.
            viewModelScope.launch {
                delay(500L)
                if (pendingWordStrokes.lastOrNull() === finished) flushPendingWord()
            }
        } else {
            strokes.add(finished)
            commitDocument(s.document.copy(strokes = strokes))
        }
    }

    fun undo() {
        // A single entry is the baseline, so there is nothing to undo.
        if (undoStack.size <= 1) return
        redoStack.addLast(undoStack.removeLast())
        // Handwriting still waiting for recognition is dropped, so its flush places no word.
        pendingWordStrokes.clear()
        _state.update {
            val doc = undoStack.last()
            it.copy(
                document = doc,
                canUndo = undoStack.size > 1,
                canRedo = redoStack.isNotEmpty(),
            )
        }
    }

    fun redo() {
        if (redoStack.isEmpty()) return
        // Moves the most recently undone document back on top of the undo stack.
        val doc = redoStack.removeLast()
        undoStack.addLast(doc)
        _state.update {
            it.copy(
                document = doc,
                canUndo = undoStack.size > 1,
                canRedo = redoStack.isNotEmpty(),
            )
        }
    }

    fun clearCanvas() {
        // Keeps the background colour and resets the layout, so later words start again from the
        // layout's initial position.
        commitDocument(DrawingDocument(backgroundArgb = _state.value.document.backgroundArgb))
        handwritingLayout = HandwritingLayout(canvasWidth = _state.value.canvasWidthPx)
    }

    fun enhanceAll() {
        val s = _state.value
        // Applies the current toggles to every stroke as a single undoable step.
        val enhanced = InkRefiner.enhanceAll(s.document.strokes, s.autoStraighten, s.autoEnhance)
        commitDocument(s.document.copy(strokes = enhanced))
    }

    fun save(onDone: () -> Unit = {}): Job = viewModelScope.launch {
        persistDrawing()
        onDone()
    }

    fun appendHandwritingToNote(onDone: (String) -> Unit): Job = viewModelScope.launch {
        persistDrawing()
        // For example, a note reading "a" with the words "hi" and "there" becomes "a\nhi there".
        // When the note is missing, onDone is never called.
        val text = _state.value.document.placedWords.joinToString(" ") { it.text }
        if (text.isBlank()) {
            onDone("")
            return@launch
        }
        val note = noteRepository.getNote(noteId) ?: return@launch
        val separator = if (note.content.isBlank()) "" else "\n"
        noteRepository.upsert(note.copy(content = note.content + separator + text))
        onDone(text)
    }

    private suspend fun persistDrawing() {
        // Reads the note again so that only the drawing JSON and timestamp change.
        val note = noteRepository.getNote(noteId) ?: return
        val json = DrawingJson.encode(_state.value.document)
        noteRepository.upsert(note.copy(drawingJson = json, updatedAt = System.currentTimeMillis()))
    }

    private fun flushPendingWord() {
        // Takes a snapshot and clears it before the launch, so strokes that arrive during
        // recognition start the next word.
        val strokes = pendingWordStrokes.toList()
        pendingWordStrokes.clear()
        if (strokes.isEmpty()) return

        viewModelScope.launch {
            // A failed recognition still places a word, shown as "…".
            val recognized = inkRecognizer.recognize(strokes) ?: "…"
            val layout = handwritingLayout ?: HandwritingLayout(canvasWidth = _state.value.canvasWidthPx).also {
                handwritingLayout = it
            }
            val placed = layout.placeWord(recognized, strokes)
            // Reads the current document when recognition ends, so strokes drawn meanwhile are
            // kept.
            val document = _state.value.document
            val withoutPending = document.strokes.filterNot { s ->
                strokes.any { p -> p === s || p.points == s.points }
            }
            commitDocument(
                document.copy(
                    strokes = withoutPending,
                    placedWords = document.placedWords + placed,
                ),
            )
        }
    }

    private fun straightShape(stroke: InkStroke, tool: DrawingTool): InkStroke {
        if (stroke.points.size < 2) return stroke
        val a = stroke.points.first()
        val b = stroke.points.last()
        return stroke.copy(points = listOf(a, b))
    }

    private fun commitDocument(doc: DrawingDocument, persist: Boolean = true) {
        // A new edit starts a new branch, so redo history is dropped.
        undoStack.addLast(doc)
        redoStack.clear()
        _state.update {
            it.copy(
                document = doc,
                canUndo = undoStack.size > 1,
                canRedo = false,
            )
        }
        if (persist) viewModelScope.launch { persistDrawing() }
    }

    private fun pushHistory() {
        // Makes the loaded document the only baseline, so the load itself cannot be undone.
        undoStack.clear()
        redoStack.clear()
        undoStack.addLast(_state.value.document)
        _state.update { it.copy(canUndo = false, canRedo = false) }
    }
}
