/*
 * Holds the state of one note's editor and runs the screen's actions on it. These cover text edits
 * with grouped undo, rich-text spans, rhyme lookup for a selected word, voice dictation, drawing,
 * a backing track, a drum sequencer, per-line timings and voice memos, reading mode and exports.
 * Most actions copy a new EditorUiState into one MutableStateFlow and, when note data changed,
 * mark it SAVING and call autoSave.schedule(), which leads to persist(). persist() upserts the
 * note and writes side stores under the id it gets back. Loading in init replaces the state once
 * the note arrives and then clears undo history; the exports and the drawing-mode toggle flush
 * pending saves first.
 */
package com.caldador.ui.editor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldador.R
import com.caldador.data.repository.FolderRepository
import com.caldador.data.repository.NoteRepository
import com.caldador.data.repository.NoteVersionRepository
import com.caldador.data.repository.RecentNotesRepository
import com.caldador.data.repository.RhymeRepository
import com.caldador.data.repository.SettingsRepository
import com.caldador.data.rhyme.StressDictionary
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.Note
import com.caldador.domain.model.NoteVersion
import com.caldador.domain.model.PoetryStanzaTemplate
import com.caldador.domain.model.RhymeLanguage
import com.caldador.domain.model.RhymeMatchGroup
import com.caldador.domain.model.RhymeSearchConfig
import com.caldador.domain.model.SongTemplate
import com.caldador.domain.model.TextFolder
import com.caldador.domain.model.UserSettings
import com.caldador.domain.model.VerseSectionLabel
import com.caldador.drawing.ink.InkRecognizer
import com.caldador.drawing.model.DrawingTool
import com.caldador.util.AutoSaveController
import com.caldador.util.BackingTrackPlayer
import com.caldador.util.BackingTrackState
import com.caldador.util.BackingTrackStore
import com.caldador.util.CAESURA_MARKER
import com.caldador.util.DocxExporter
import com.caldador.util.DrumPatternStore
import com.caldador.util.DrumSamplePlayer
import com.caldador.util.DrumSequencer
import com.caldador.util.LineTimingCodec
import com.caldador.util.LineVoiceCodec
import com.caldador.util.LineVoiceStore
import com.caldador.util.LyricsExporter
import com.caldador.util.MeterAnalyzer
import com.caldador.util.NoteExporter
import com.caldador.util.PdfExporter
import com.caldador.util.PoetryStanzaHelper
import com.caldador.util.RichFormatStyle
import com.caldador.util.RichTextEngine
import com.caldador.util.RichTextSpan
import com.caldador.util.SongStructureHelper
import com.caldador.util.TextEditHistory
import com.caldador.util.TextLanguageDetector
import com.caldador.util.TextStatsCalculator
import com.caldador.util.VerseLabeler
import com.caldador.util.VoiceTextFormatter
import com.caldador.util.WordUndoCoalescer
import com.caldador.util.findWordRange
import com.caldador.util.findWordRangeAtOffset
import com.caldador.util.isSingleWordSelection
import com.caldador.util.wordAtRange
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt builds this per editor screen; an id of 0 in state means the note has not been stored yet,
 * so the per-note side stores (drum pattern, backing-track settings, line voice recording) skip
 * their writes until persist() returns a real id and puts it into state.
 */
@HiltViewModel
class EditorViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    savedStateHandle: SavedStateHandle,
    private val noteRepository: NoteRepository,
    private val rhymeRepository: RhymeRepository,
    private val settingsRepository: SettingsRepository,
    private val folderRepository: FolderRepository,
    private val noteVersionRepository: NoteVersionRepository,
    private val recentNotesRepository: RecentNotesRepository,
    private val stressDictionary: StressDictionary,
    private val inkRecognizer: InkRecognizer
) : ViewModel() {

    /**
     * Keeps the folder subscription alive for 5000 ms after the last collector leaves, so a quick
     * configuration change does not restart the query; the value is an empty list until the first
     * emission.
     */
    val folders: StateFlow<List<TextFolder>> = folderRepository.observeFolders()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Only the id the screen was opened with; a missing key gives 0L, a new note. The live id is
     * _state.value.noteId, which persist() overwrites after the first insert, so later code reads
     * that instead of this field.
     */
    private val noteId: Long = savedStateHandle["noteId"] ?: 0L

    /**
     * The single state the UI observes; every mutation builds a new copy so StateFlow sees a
     * changed value and emits it.
     */
    private val _state = MutableStateFlow(EditorUiState(noteId = noteId))
    val state: StateFlow<EditorUiState> = _state.asStateFlow()

    /**
     * The settings flow exposed to the UI; edit handlers read latestSettings instead, a plain
     * field that the collector started in init keeps current, so they can read settings
     * synchronously.
     */
    val settings: StateFlow<UserSettings> = settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserSettings())

    /**
     * The controller calls persist() when it decides to save; actions call schedule() after a
     * change and await flush() before leaving the screen or exporting.
     */
    internal val autoSave = AutoSaveController(viewModelScope) { persist() }
    internal var latestSettings: UserSettings = UserSettings()
    /**
     * The word range that the last finished rhyme lookup resolved. applyRhyme prefers it over the
     * selection, and every text change clears it so an old range is never applied to shifted text.
     */
    private var pendingReplaceRange: TextRange? = null
    /**
     * Cancelled at the start of each new lookup, so only the lookup for the latest selection can
     * write a rhyme sheet into state.
     */
    private var rhymeLookupJob: Job? = null
    /**
     * True between setWordDragSelection and endWordDragSelection; while set, selection changes
     * reaching onContentChange start no rhyme lookup.
     */
    private var wordDragActive = false

    /**
     * Drawing JSON written with the note; the drawing controller's onPersist callback replaces it
     * and schedules a save.
     */
    private var storedDrawingJson: String = ""
    /**
     * Base object for every saved copy, so note fields that the UI state does not carry survive
     * each save; for a new note it stays this placeholder with zero timestamps.
     */
    private var loadedNote = Note(title = "", content = "", createdAt = 0L, updatedAt = 0L)
    private var storedFormatJson: String = ""
    /**
     * Undo and redo stacks of text snapshots; each snapshot holds text, spans and selection
     * together.
     */
    private val textHistory = TextEditHistory()
    /**
     * Holds at most one open snapshot taken before a run of typing; it goes into textHistory only
     * when the coalescer reports that the run ended, so consecutive keystrokes can be undone as
     * one step.
     */
    private val wordUndo = WordUndoCoalescer()
    private val lineVoicePlayer = LineVoiceStore.Player()
    /**
     * Non-null only while a line memo is being recorded; set in toggleLineVoiceRecording and
     * cleared in stopLineVoiceRecording.
     */
    private var lineVoiceRecorder: LineVoiceStore.Recorder? = null

    /**
     * Pushes each drawing state change into _state; when ink is to be stored the JSON is kept in
     * storedDrawingJson and a note save is scheduled, so the drawing is saved together with the
     * text.
     */
    private val drawingController = EditorDrawingController(
        scope = viewModelScope,
        inkRecognizer = inkRecognizer,
        onState = { drawing -> _state.value = _state.value.copy(drawing = drawing) },
        onPersist = { json ->
            storedDrawingJson = json
            autoSave.schedule()
        }
    )

    // BPM заметки, если он в допустимом диапазоне, иначе 90
    private fun effectiveBpm(): Int = _state.value.noteBpm.takeIf { it in 40..240 } ?: 90

    private val drumPlayer = DrumSamplePlayer(appContext)
    private val drumSequencer = DrumSequencer(drumPlayer)
    /**
     * Mirrors drumSequencer.isRunning for the UI; every start and stop in this class sets it by
     * hand.
     */
    private val _drumRunning = MutableStateFlow(false)
    val drumRunning: StateFlow<Boolean> = _drumRunning.asStateFlow()

    private val backingTrackPlayer = BackingTrackPlayer()

    /**
     * Filled only by loadVersions; it stays empty for a note that has not been saved yet.
     */
    private val _versions = MutableStateFlow<List<NoteVersion>>(emptyList())
    val versions: StateFlow<List<NoteVersion>> = _versions.asStateFlow()

    /**
     * Spans and selection are captured with the text so an undo restores formatting and cursor
     * along with the words.
     */
    private fun currentTextSnapshot(): TextEditHistory.Snapshot {
        val field = _state.value.contentField
        return TextEditHistory.Snapshot(
            text = field.text,
            spans = _state.value.formatSpans,
            selection = field.selection
        )
    }

    /**
     * The UI reads undo and redo availability from state, so this must run after every change to
     * textHistory or the buttons show stale values.
     */
    private fun syncEditHistoryFlags() {
        _state.update {
            it.copy(
                canUndoText = textHistory.canUndo(),
                canRedoText = textHistory.canRedo()
            )
        }
    }

    /**
     * Moves the open typing snapshot into history; does nothing when no run is open.
     */
    private fun commitPendingWordUndo() {
        wordUndo.takeOpenSnapshot()?.let { snapshot ->
            textHistory.push(snapshot)
            syncEditHistoryFlags()
        }
    }

    /**
     * Runs inside textHistory.applying so edit handlers that check isApplying do not record the
     * restore itself as a new edit. The stored selection is clamped to the restored text, and
     * formatRevision is raised so the UI redraws the restored spans.
     */
    private fun applyTextSnapshot(snapshot: TextEditHistory.Snapshot) {
        textHistory.applying {
            val selection = safeSelection(snapshot.text, snapshot.selection)
            _state.update {
                it.copy(
                    contentField = TextFieldValue(snapshot.text, selection),
                    formatSpans = snapshot.spans,
                    saveStatus = SaveStatus.SAVING,
                    stats = TextStatsCalculator.calculate(snapshot.text),
                    formatRevision = it.formatRevision + 1
                )
            }
        }
        syncEditHistoryFlags()
        autoSave.schedule()
    }

    /**
     * The open typing run is committed first so the latest typing is its own undo step, then the
     * coalescer is cleared. The current snapshot is handed to the history, which returns the state
     * to restore or null when there is nothing to undo.
     */
    fun undoText() {
        commitPendingWordUndo()
        wordUndo.clear()
        val restored = textHistory.undo(currentTextSnapshot()) ?: return
        applyTextSnapshot(restored)
    }

    /**
     * Mirrors undoText in the other direction: pending typing is committed first, then the history
     * returns the snapshot to reapply or null.
     */
    fun redoText() {
        commitPendingWordUndo()
        wordUndo.clear()
        val restored = textHistory.redo(currentTextSnapshot()) ?: return
        applyTextSnapshot(restored)
    }

    /**
     * Exposes the player's state with the same 5000 ms subscription grace period used for the
     * other shared flows.
     */
    val backingTrack: StateFlow<BackingTrackState> = backingTrackPlayer.state.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        BackingTrackState()
    )

    init {
        drawingController.prepareInkModel()
        // Each settings emission goes to the collector built for this view model, which keeps
        // latestSettings current for the edit handlers.
        viewModelScope.launch {
            settingsRepository.settings.collect(EditorViewModelSettingsCollector(this@EditorViewModel))
        }
        viewModelScope.launch {
            // A new note loads nothing, and an id that no longer resolves leaves the default empty
            // state in place.
            if (noteId == 0L) return@launch
            val note = noteRepository.getNote(noteId) ?: return@launch
            loadedNote = note
            storedDrawingJson = note.drawingJson
            storedFormatJson = note.formatJson
            drawingController.load(note.drawingJson)
            // Splits the stored content into plain text and style spans using the format JSON.
            val (plainText, spans) = RichTextEngine.loadDocument(note.content, note.formatJson)
            // With no format JSON, a plain text that differs from the stored content means loading
            // converted it, so a save is scheduled to write the converted form back.
            if (note.formatJson.isBlank() && plainText != note.content) {
                autoSave.schedule()
            }
            // Replaces the loaded fields in one copy; formatRevision starts at 1 so the UI renders
            // the loaded spans.
            _state.value = _state.value.copy(
                noteId = note.id,
                createdAt = note.createdAt,
                storedTitle = note.title,
                tags = note.tags,
                folderName = note.folderName,
                folderId = note.folderId,
                contentField = TextFieldValue(plainText),
                stats = TextStatsCalculator.calculate(plainText),
                formatRevision = 1,
                formatSpans = spans,
                lineTimings = LineTimingCodec.decode(note.lineTimingsJson),
                lineVoiceNotes = LineVoiceCodec.decode(note.lineVoiceJson),
                noteBpm = note.bpm
            )
            // Clearing after the load means the first undo cannot revert the editor to the empty
            // text it had before the note arrived.
            textHistory.clear()
            wordUndo.clear()
            syncEditHistoryFlags()
            // Side data lives in stores keyed by note id, so it can only be restored once the id
            // is known.
            restoreBackingTrack(note.id)
            restoreDrumPattern(note.id)
            recentNotesRepository.recordOpened(note.id)
        }
    }

    private fun restoreBackingTrack(forNoteId: Long) {
        // The stored pair is the track URI string and its display name; with no saved track the
        // player is left untouched.
        val saved = BackingTrackStore.load(appContext, forNoteId) ?: return
        val uri = Uri.parse(saved.first)
        // Re-taking read permission can throw when the grant is gone; the failure is ignored, so
        // the player still attempts to load the URI.
        runCatching {
            appContext.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        backingTrackPlayer.load(
            context = appContext,
            uri = uri,
            displayName = saved.second,
            volumePercent = BackingTrackStore.loadVolume(appContext, forNoteId),
            loop = BackingTrackStore.loadLoop(appContext, forNoteId)
        )
    }

    fun onBackingTrackPicked(uri: Uri, displayName: String) {
        runCatching {
            appContext.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        // A note not yet saved gets volume 100, no loop and nothing stored here; persist() later
        // writes the track from the player's state under the new id.
        val noteId = _state.value.noteId
        val vol = if (noteId != 0L) BackingTrackStore.loadVolume(appContext, noteId) else 100
        val loop = if (noteId != 0L) BackingTrackStore.loadLoop(appContext, noteId) else false
        if (noteId != 0L) {
            BackingTrackStore.save(appContext, noteId, uri.toString(), displayName)
        }
        backingTrackPlayer.load(
            context = appContext,
            uri = uri,
            displayName = displayName,
            volumePercent = vol,
            loop = loop
        )
    }

    fun setBackingTrackVolume(percent: Int) {
        val noteId = _state.value.noteId
        // Out-of-range input is clamped first, so 130 becomes 100 and -5 becomes 0, both for the
        // player and for the stored value.
        val clamped = percent.coerceIn(0, 100)
        backingTrackPlayer.setVolume(clamped)
        if (noteId != 0L) BackingTrackStore.saveVolume(appContext, noteId, clamped)
    }

    fun setBackingTrackLoop(enabled: Boolean) {
        val noteId = _state.value.noteId
        backingTrackPlayer.setLoop(enabled)
        if (noteId != 0L) BackingTrackStore.saveLoop(appContext, noteId, enabled)
    }

    fun markLineSync(lineIndex: Int) {
        // Without a loaded track there is no playback position to record, so the tap is ignored.
        if (!backingTrackPlayer.state.value.hasTrack) return
        val position = backingTrackPlayer.currentPositionMs()
        // The map is copied so state receives a new map instance instead of a mutated shared one;
        // the entry for the line is set or overwritten with the current playback position in
        // milliseconds.
        val timings = _state.value.lineTimings.toMutableMap()
        timings[lineIndex] = position
        _state.value = _state.value.copy(
            lineTimings = timings,
            saveStatus = SaveStatus.SAVING
        )
        autoSave.schedule()
    }

    fun seekToLineSync(lineIndex: Int) {
        // Lines without a recorded time do nothing.
        val position = _state.value.lineTimings[lineIndex] ?: return
        backingTrackPlayer.seekTo(position)
    }

    fun clearLineSync(lineIndex: Int) {
        val timings = _state.value.lineTimings.toMutableMap()
        timings.remove(lineIndex)
        _state.value = _state.value.copy(
            lineTimings = timings,
            saveStatus = SaveStatus.SAVING
        )
        autoSave.schedule()
    }

    fun clearAllLineSync() {
        _state.value = _state.value.copy(
            lineTimings = emptyMap(),
            saveStatus = SaveStatus.SAVING
        )
        autoSave.schedule()
    }

    /**
     * Returns the job so callers can wait for the list; a note that has not been saved yet shows
     * no versions.
     */
    fun loadVersions(): Job {
        return viewModelScope.launch {
            val noteId = _state.value.noteId
            _versions.value = if (noteId == 0L) emptyList() else noteVersionRepository.listVersions(noteId)
        }
    }

    fun saveVersionSnapshot(): Job {
        return viewModelScope.launch {
            val s = _state.value
            val noteId = s.noteId
            // A note that was never saved has no id to attach a version to, so nothing is stored.
            if (noteId == 0L) return@launch
            val text = s.contentField.text
            noteVersionRepository.saveManualSnapshot(
                noteId = noteId,
                content = text,
                formatJson = RichTextEngine.encode(s.formatSpans)
            )
            // This launches a separate job, so the toast below may appear before the refreshed
            // list does.
            loadVersions()
            _state.update { it.copy(editorToast = "Снимок версии сохранён") }
        }
    }

    /**
     * Replaces text and spans with the stored version and clears both undo structures, so the
     * restore itself cannot be undone; a missing version id does nothing.
     */
    fun restoreVersion(versionId: Long): Job {
        return viewModelScope.launch {
            val version = noteVersionRepository.getVersion(versionId) ?: return@launch
            val (plain, spans) = RichTextEngine.loadDocument(version.content, version.formatJson)
            storedFormatJson = version.formatJson
            _state.value = _state.value.copy(
                contentField = TextFieldValue(plain),
                formatSpans = spans,
                saveStatus = SaveStatus.SAVING,
                stats = TextStatsCalculator.calculate(plain),
                editorToast = "Версия восстановлена",
                formatRevision = _state.value.formatRevision + 1
            )
            textHistory.clear()
            wordUndo.clear()
            syncEditHistoryFlags()
            autoSave.schedule()
        }
    }

    fun toggleBackingTrackPlayPause() {
        backingTrackPlayer.togglePlayPause(viewModelScope)
    }

    fun stopBackingTrack() {
        backingTrackPlayer.stop()
    }

    fun seekBackingTrack(ms: Int) {
        backingTrackPlayer.seekTo(ms)
    }

    fun clearBackingTrack() {
        // Hands over the current note id together with the context.
        backingTrackPlayer.clearTrack(appContext, _state.value.noteId)
    }

    fun setNoteBpmFromEditor(bpm: Int) {
        // The value is clamped to 40..240, so 300 is stored as 240.
        val clamped = bpm.coerceIn(40, 240)
        _state.value = _state.value.copy(noteBpm = clamped, saveStatus = SaveStatus.SAVING)
        autoSave.schedule()
        // Если барабан уже играет, перезапускаем с новым BPM
        restartDrumIfRunning()
    }

    /** Освобождаем аудио-ресурсы при уничтожении ViewModel. */
    override fun onCleared() {
        // The sequencer stops before the sample player is released, so no step fires into a
        // released player; a recording in progress is cancelled rather than saved.
        super.onCleared()
        drumSequencer.stop()
        drumPlayer.release()
        backingTrackPlayer.release()
        lineVoiceRecorder?.cancel()
        lineVoicePlayer.stop()
    }

    // ===========================================================
    // Барабанная приставка (drum sequencer)
    // ===========================================================

    /** Загружает паттерн/громкость/BPM для текущей заметки. Вызывается в init после загрузки note. */
    private fun restoreDrumPattern(forNoteId: Long) {
        // Patterns are stored per note id, so a new note keeps the default drum state.
        if (forNoteId == 0L) return
        val pattern = DrumPatternStore.load(appContext, forNoteId)
        val volume = DrumPatternStore.loadVolume(appContext, forNoteId)
        val bpm = DrumPatternStore.loadBpm(appContext, forNoteId)
        val laneVolumes = DrumPatternStore.loadLaneVolumes(appContext, forNoteId)
        val hiddenPads = DrumPatternStore.loadHiddenPads(appContext, forNoteId)
        val customSlots = DrumPatternStore.loadCustomSlots(appContext, forNoteId)
        // Custom samples are bound to the player again pad by pad; a pad whose URI fails to load
        // is skipped without stopping the rest.
        customSlots.forEach { (pad, slot) ->
            runCatching { slot.uri?.let { drumPlayer.setCustomSample(pad, it) } }
        }
        _state.value = _state.value.copy(
            drumPattern = pattern,
            drumVolume = volume,
            drumLaneVolumes = laneVolumes,
            drumCustomSlots = customSlots,
            drumHiddenPads = hiddenPads,
            drumBpm = bpm
        )
    }

    /** Сохраняет паттерн/громкость/BPM для текущей заметки. */
    private fun persistDrumPattern(noteId: Long) {
        // Drum settings are written straight to their store on every change instead of going
        // through autosave; persist() also calls this with the id it got back.
        if (noteId == 0L) return
        val state = _state.value
        DrumPatternStore.save(appContext, noteId, state.drumPattern)
        DrumPatternStore.saveVolume(appContext, noteId, state.drumVolume)
        // A BPM outside 40..240 is not written, which leaves any BPM already stored for the note
        // as it was.
        state.drumBpm.takeIf { it in 40..240 }?.let {
            DrumPatternStore.saveBpm(appContext, noteId, it)
        }
        DrumPatternStore.saveCustomSlots(appContext, noteId, state.drumCustomSlots)
        DrumPatternStore.saveLaneVolumes(appContext, noteId, state.drumLaneVolumes)
        DrumPatternStore.saveHiddenPads(appContext, noteId, state.drumHiddenPads)
    }

    /** Включает/выключает шаг в текущем паттерне и сохраняет. */
    fun toggleDrumStep(pad: DrumPad, step: Int) {
        // The pattern is saved immediately; no restart is requested because the running sequencer
        // is given a function that reads the pattern from state.
        val current = _state.value.drumPattern
        val updated = current.toggle(pad, step)
        _state.value = _state.value.copy(drumPattern = updated)
        persistDrumPattern(_state.value.noteId)
    }

    /** Удаляет пользовательскую дорожку: её шаги и привязанный звук. Остальные дорожки не трогает. */
    fun deleteDrumLane(pad: DrumPad) {
        // Built-in pads are ignored; only custom pads can be removed.
        if (!pad.isCustom) return
        val state = _state.value
        val newHits = state.drumPattern.hits - pad
        val newPattern = state.drumPattern.copy(hits = newHits)
        drumPlayer.clearCustomSample(pad)
        val newSlots = state.drumCustomSlots.toMutableMap().apply { remove(pad) }
        _state.value = state.copy(
            drumPattern = newPattern,
            drumCustomSlots = newSlots
        )
        persistDrumPattern(_state.value.noteId)
        restartDrumIfRunning()
    }

    /** Очищает весь паттерн (но не меняет длину и звуки). */
    fun clearDrumPattern() {
        // Playback is stopped because the cleared pattern has no hits; step count, volumes and
        // custom sounds stay, and all hidden pads are shown again.
        drumSequencer.stop()
        _drumRunning.value = false
        val cleared = DrumPattern(_state.value.drumPattern.steps)
        _state.value = _state.value.copy(
            drumPattern = cleared,
            drumStep = 0,
            drumHiddenPads = emptySet()
        )
        persistDrumPattern(_state.value.noteId)
    }

    fun setDrumBpm(bpm: Int) {
        val clamped = bpm.coerceIn(40, 240)
        _state.value = _state.value.copy(drumBpm = clamped)
        persistDrumPattern(_state.value.noteId)
        restartDrumIfRunning()
    }

    fun adjustDrumBpm(delta: Int) {
        // An unset or out-of-range drum BPM falls back to the note's BPM: drumBpm 0, noteBpm 120
        // and delta 5 give setDrumBpm(125).
        val current = _state.value.drumBpm.takeIf { it in 40..240 } ?: effectiveBpm()
        setDrumBpm(current + delta)
    }

    /** Меняет количество шагов (8..64). Сохраняет уже включённые шаги (обрезает хвост). */
    fun changeDrumStepCount(delta: Int) {
        val current = _state.value.drumPattern
        // The new count is clamped to the pattern's limits, and an unchanged count returns early.
        val newSteps = (current.steps + delta).coerceIn(DrumPattern.MIN_STEPS, DrumPattern.MAX_STEPS)
        if (newSteps == current.steps) return
        // Hits past the new end are dropped, and pads left with no hits are removed: going from 16
        // to 8 steps drops a hit on step 10, removes a pad whose only hit was step 12, and clamps
        // drumStep 11 to 7.
        val purgedHits = current.hits.mapValues { (_, set) -> set.filter { it < newSteps }.toSet() }
            .filterValues { it.isNotEmpty() }
        _state.value = _state.value.copy(
            drumPattern = DrumPattern(newSteps, purgedHits),
            drumStep = _state.value.drumStep.coerceIn(0, newSteps - 1)
        )
        persistDrumPattern(_state.value.noteId)
        restartDrumIfRunning()
    }

    /**
     * Master drum volume, clamped to 0..100 and saved at once.
     */
    fun setDrumVolume(percent: Int) {
        val clamped = percent.coerceIn(0, 100)
        _state.value = _state.value.copy(drumVolume = clamped)
        persistDrumPattern(_state.value.noteId)
    }

    fun setDrumLaneVolume(pad: DrumPad, percent: Int) {
        val clamped = percent.coerceIn(0, 100)
        // Per-pad volume; a pad missing from the map plays at 100 during playback.
        val updated = _state.value.drumLaneVolumes.toMutableMap().apply { put(pad, clamped) }
        _state.value = _state.value.copy(drumLaneVolumes = updated)
        persistDrumPattern(_state.value.noteId)
    }

    /** Воспроизводит один пад для проверки звучания в редакторе. */
    fun previewDrumPad(pad: DrumPad) {
        // The preview uses the master volume only, not the pad's own lane volume.
        drumPlayer.preview(pad, _state.value.drumVolume)
    }

    /** Привязывает собственный звук к пользовательскому паду. */
    fun setCustomDrumSample(pad: DrumPad, uri: Uri, displayName: String) {
        // Only custom pads accept a user sample; the URI and the name shown for it are stored in
        // the custom slot map.
        if (!pad.isCustom) return
        drumPlayer.setCustomSample(pad, uri)
        val updated = _state.value.drumCustomSlots.toMutableMap().apply {
            put(
                pad,
                DrumPatternStore.CustomSlot(
                    uri = uri,
                    name = displayName
                )
            )
        }
        _state.value = _state.value.copy(drumCustomSlots = updated)
        persistDrumPattern(_state.value.noteId)
    }

    /**
     * Включает/выключает воспроизведение. Если паттерн пустой — ничего не делает.
     */
    fun toggleDrumPlayback() {
        // Stopping resets the step indicator to 0; starting is skipped for an empty pattern.
        if (drumSequencer.isRunning) {
            drumSequencer.stop()
            _drumRunning.value = false
            _state.value = _state.value.copy(drumStep = 0)
        } else if (!_state.value.drumPattern.isEmpty) {
            // drumBpm wins when it lies in 40..240, otherwise the note BPM or 90 is used.
            val bpm = _state.value.drumBpm.takeIf { it in 40..240 } ?: effectiveBpm()
            drumSequencer.onStep = { step ->
                _state.value = _state.value.copy(drumStep = step)
            }
            // Volume per hit is master times lane over 100, so master 80 and lane 50 give 40; the
            // pattern and volumes are read from state on each call.
            drumSequencer.start(viewModelScope, bpm, { _state.value.drumPattern }, { pad ->
                val st = _state.value
                val masterVolume = st.drumVolume
                val laneVolume = st.drumLaneVolumes[pad] ?: 100
                (masterVolume * laneVolume / 100).coerceIn(0, 100)
            })
            _drumRunning.value = true
        }
    }

    /**
     * Перезапускает sequencer если он сейчас играет (например, после изменения BPM или
     * числа шагов → чтобы новый паттерн сразу зазвучал с правильным BPM).
     */
    fun restartDrumIfRunning() {
        // Stops and starts again with the same step callback and volume rule as
        // toggleDrumPlayback, so a new BPM takes effect; it does nothing when stopped.
        if (!drumSequencer.isRunning) return
        drumSequencer.stop()
        drumSequencer.onStep = { step ->
            _state.value = _state.value.copy(drumStep = step)
        }
        val bpm = _state.value.drumBpm.takeIf { it in 40..240 } ?: effectiveBpm()
        drumSequencer.start(viewModelScope, bpm, { _state.value.drumPattern }, { pad ->
            val st = _state.value
            val masterVolume = st.drumVolume
            val laneVolume = st.drumLaneVolumes[pad] ?: 100
            (masterVolume * laneVolume / 100).coerceIn(0, 100)
        })
    }

    fun assignFolder(folderId: Long, folderName: String) {
        _state.value = _state.value.copy(
            folderId = folderId,
            folderName = folderName,
            saveStatus = SaveStatus.SAVING
        )
        autoSave.schedule()
    }

    fun onContentChange(field: TextFieldValue) {
        val before = _state.value.contentField
        // Section labels are applied against the previous text according to the current label mode
        // before anything else looks at the edit.
        val labeled = VerseLabeler.applyOnEdit(field.text, before.text, latestSettings.verseLabelMode)
        val content = if (labeled == field.text) field else {
            // A label inserted above the cursor moves it down by its length, so typing goes on where it was.
            val tail = field.text.substring(field.selection.max)
            // If the text after the cursor is unchanged, the whole length difference came before
            // it: an 8-character label added above moves cursor 5 to 13. When the tail differs,
            // the cursor stays where it was.
            val shift = if (labeled.endsWith(tail)) labeled.length - field.text.length else 0
            field.copy(text = labeled, selection = TextRange(field.selection.start + shift, field.selection.end + shift))
        }

        // While a snapshot is being applied, no undo bookkeeping runs, so a restore is not
        // recorded as new typing.
        val textChanged = content.text != before.text
        if (textChanged && !textHistory.isApplying) {
            // When the coalescer says this change ends the current run, the run is committed; then
            // a fresh pre-change snapshot is opened if none is open.
            if (wordUndo.shouldCommitAfterChange(before, content)) {
                commitPendingWordUndo()
            }
            if (!wordUndo.hasOpenSnapshot()) {
                wordUndo.onBeforeTextChange(before, _state.value.formatSpans)
            }
        }
        // Any text change invalidates the rhyme sheet and its target range, because offsets may
        // have moved.
        var rhymeSheet: RhymeMatchGroup? = _state.value.rhymeSheet
        if (textChanged) {
            pendingReplaceRange = null
            rhymeSheet = null
        }

        // Remembers the last non-empty selection, so format buttons still have a target after a
        // tap collapses the selection.
        val lastSelection =
            if (!content.selection.collapsed) content.selection else _state.value.lastFormatSelection

        var spans = _state.value.formatSpans
        if (textChanged) {
            // The old and new text are compared to find a single edit range, and every span is
            // shifted or trimmed to match.
            val (editStart, removed, inserted) = RichTextEngine.findEditRange(before.text, content.text)
            spans = RichTextEngine.adjustSpans(spans, editStart, removed, inserted, content.text.length)
        }

        _state.value = _state.value.copy(
            contentField = content,
            saveStatus = SaveStatus.SAVING,
            selectedWordRange = null,
            rhymeSheet = rhymeSheet,
            stats = TextStatsCalculator.calculate(content.text),
            lastFormatSelection = if (!content.selection.collapsed) content.selection else lastSelection,
            formatSpans = spans
        )

        // Only pure selection changes start a rhyme lookup, and not while word edges are being
        // dragged.
        if (!wordDragActive && !textChanged) {
            scheduleRhymesForSelection(content)
        }
        autoSave.schedule()
    }

    fun clearEditorToast() {
        if (_state.value.editorToast != null) {
            _state.value = _state.value.copy(editorToast = null)
        }
    }

    /**
     * Captures the target range before a toolbar interaction collapses the selection; the snapshot
     * is null when there has never been a non-empty selection.
     */
    fun captureFormatSnapshot() {
        val field = _state.value.contentField
        val selection = if (!field.selection.collapsed) field.selection else _state.value.lastFormatSelection
        val snapshot = selection?.let { clampRange(field.text, it) }
        _state.value = _state.value.copy(formatSnapshot = snapshot)
    }

    /**
     * Chooses the formatting target in this order: the captured snapshot, then the live selection,
     * then the last non-empty selection, each clamped to the current text.
     */
    private fun formatRangeForApply(): TextRange? {
        val field = _state.value.contentField
        val snapshot = _state.value.formatSnapshot
        if (snapshot != null) return snapshot
        val live = field.selection.takeIf { !it.collapsed }?.let { clampRange(field.text, it) }
        if (live != null) return live
        return _state.value.lastFormatSelection?.let { clampRange(field.text, it) }
    }

    /**
     * Clamps a range into the text and rejects empty results: with text length 5, (3, 9) becomes
     * (3, 5) while (7, 9) becomes (5, 5) and returns null.
     */
    private fun clampRange(text: String, range: TextRange): TextRange? {
        if (range.collapsed) return null
        val start = range.min.coerceIn(0, text.length)
        val end = range.max.coerceIn(start, text.length)
        if (start >= end) return null
        return TextRange(start, end)
    }

    /**
     * Like clampRange but keeps a collapsed cursor; a reversed selection comes back in forward
     * order.
     */
    private fun safeSelection(text: String, selection: TextRange): TextRange {
        val start = selection.min.coerceIn(0, text.length)
        val end = selection.max.coerceIn(start, text.length)
        return TextRange(start, end)
    }

    /**
     * Commits any open typing run, then snapshots the current state and commits it at once, so
     * this edit becomes exactly one undo step. Callers pass spans that already fit the new text;
     * no labeling runs here.
     */
    private fun applyTextEdit(text: String, selection: TextRange, spans: List<RichTextSpan>) {
        if (!textHistory.isApplying) {
            commitPendingWordUndo()
            val before = _state.value.contentField
            wordUndo.onBeforeTextChange(before, _state.value.formatSpans)
            commitPendingWordUndo()
        }
        val safe = safeSelection(text, selection)
        _state.value = _state.value.copy(
            contentField = TextFieldValue(text, safe),
            formatSpans = spans,
            saveStatus = SaveStatus.SAVING,
            stats = TextStatsCalculator.calculate(text),
            lastFormatSelection = if (!safe.collapsed) safe else _state.value.lastFormatSelection
        )
        autoSave.schedule()
    }

    /**
     * Same single-step undo as applyTextEdit, but it also drops the coalescer, runs the section
     * labeler, and shifts spans over the changed range itself.
     */
    private fun replaceField(text: String, selection: TextRange) {
        if (!textHistory.isApplying) {
            commitPendingWordUndo()
            val before = _state.value.contentField
            wordUndo.onBeforeTextChange(before, _state.value.formatSpans)
            commitPendingWordUndo()
            wordUndo.clear()
        }
        val previous = _state.value.contentField
        val labeled = VerseLabeler.applyOnEdit(text, previous.text, latestSettings.verseLabelMode)
        val safe = safeSelection(labeled, selection)
        val (editStart, removed, inserted) = RichTextEngine.findEditRange(previous.text, labeled)
        val spans = RichTextEngine.adjustSpans(
            _state.value.formatSpans,
            editStart,
            removed,
            inserted,
            labeled.length
        )
        _state.value = _state.value.copy(
            contentField = TextFieldValue(labeled, safe),
            formatSpans = spans,
            saveStatus = SaveStatus.SAVING,
            stats = TextStatsCalculator.calculate(labeled),
            lastFormatSelection = if (!safe.collapsed) safe else _state.value.lastFormatSelection
        )
        autoSave.schedule()
    }

    /** Во время перетаскивания границ — только выделение, без поиска рифм. */
    fun setWordDragSelection(range: TextRange) {
        // Set before the state update so the resulting onContentChange call skips the rhyme
        // lookup.
        wordDragActive = true
        val field = _state.value.contentField
        val safe = safeSelection(field.text, range)
        _state.value = _state.value.copy(
            contentField = field.copy(selection = safe),
            lastFormatSelection = safe
        )
    }

    /** После отпускания перетаскивания — поиск рифм для выделения, если это ровно одно слово. */
    fun endWordDragSelection() {
        wordDragActive = false
        clearRhymesUnlessSingleWord(_state.value.contentField)
    }

    /**
     * A selection that is exactly one word starts a lookup; anything else closes an open rhyme
     * sheet and forgets its range.
     */
    private fun clearRhymesUnlessSingleWord(field: TextFieldValue) {
        val range = clampRange(field.text, field.selection)
        if (range != null && isSingleWordSelection(field.text, range)) {
            scheduleRhymesForSelection(field)
            return
        }
        if (_state.value.rhymeSheet != null) {
            _state.value = _state.value.copy(rhymeSheet = null, selectedWordRange = null)
            pendingReplaceRange = null
        }
    }

    private fun scheduleRhymesForSelection(field: TextFieldValue) {
        // Any earlier lookup is cancelled first, so a slower old search cannot overwrite a newer
        // one.
        rhymeLookupJob?.cancel()
        if (field.selection.collapsed) {
            if (_state.value.rhymeSheet != null) {
                _state.value = _state.value.copy(rhymeSheet = null)
            }
            return
        }
        val selected = clampRange(field.text, field.selection) ?: return
        if (!isSingleWordSelection(field.text, selected)) {
            if (_state.value.rhymeSheet != null) {
                _state.value = _state.value.copy(rhymeSheet = null, selectedWordRange = null)
                pendingReplaceRange = null
            }
            return
        }
        val wordRange = findWordRange(field.text, selected) ?: return
        // The selection must match the word's bounds exactly; selecting part of a word starts no
        // lookup.
        if (selected.min != wordRange.min || selected.max != wordRange.max) return

        rhymeLookupJob = viewModelScope.launch {
            // Waits 280 ms and then checks that the same word is still selected, so fast selection
            // changes search only once.
            delay(280)
            val latest = _state.value.contentField
            val latestRange = clampRange(latest.text, latest.selection) ?: return@launch
            val latestWord = findWordRange(latest.text, latestRange) ?: return@launch
            if (latestWord.min != wordRange.min || latestWord.max != wordRange.max) return@launch
            val word = wordAtRange(latest.text, latestWord)
            // Single-character words are not searched.
            if (word.length < 2) return@launch

            pendingReplaceRange = latestWord
            // Stress-based matching is used only when the setting is on and the word is detected
            // as Russian.
            val lang = TextLanguageDetector.detectRhymeLanguage(word)
            val matches = rhymeRepository.findRhymes(
                word,
                RhymeSearchConfig(
                    minEnding = latestSettings.rhymeMinEnding,
                    useStress = latestSettings.rhymeUseStress && (lang == RhymeLanguage.RU),
                    language = lang
                ),
                textContext = latest.text
            )
            _state.value = _state.value.copy(
                rhymeSheet = matches,
                selectedWordRange = latestWord
            )
        }
    }

    /**
     * Inserts at selection.start and leaves any selected text in place; the cursor ends right
     * after the insert.
     */
    private fun insertAtCursor(insert: String) {
        val field = _state.value.contentField
        val cursor = field.selection.start.coerceIn(0, field.text.length)
        val newText = field.text.replaceRange(cursor, cursor, insert)
        replaceField(newText, TextRange(cursor + insert.length))
    }

    /** Вставляет копию блока после исходного текста, при необходимости добавляя перевод строки. */
    private fun duplicateBlockOnNewLine(text: String, insertAt: Int, chunk: String): String {
        return buildString {
            if (insertAt >= text.length) {
                if (text.isNotEmpty() && !text.endsWith('\n')) append('\n')
                // Пустая разделительная строка между оригиналом и копией
                append('\n')
            } else if (text[insertAt - 1] != '\n') {
                // Unless the selection ended with its own line break, the copy starts a new line.
                append('\n')
            }
            append(chunk)
        }
    }

    /**
     * Finds the line around the cursor: in "ab\ncd" with cursor 4 the range is (3, 5); cursor 0
     * searches from -1 and starts at 0. An empty line gives null.
     */
    private fun currentLineRange(): TextRange? {
        val field = _state.value.contentField
        val cursor = field.selection.start.coerceIn(0, field.text.length)
        val start = field.text.lastIndexOf('\n', startIndex = cursor - 1).let { if (it >= 0) it + 1 else 0 }
        var end = field.text.indexOf('\n', cursor)
        if (end < 0) end = field.text.length
        if (start >= end) return null
        return TextRange(start, end)
    }

    fun applyFormat(style: RichFormatStyle) {
        val field = _state.value.contentField
        // With no selection range, the word under the cursor is styled; if there is no such word,
        // nothing changes.
        val range = formatRangeForApply()
            ?: findWordRangeAtOffset(field.text, field.selection.start.coerceIn(0, field.text.length))
            ?: return
        val spans = RichTextEngine.toggleStyle(field.text, _state.value.formatSpans, range.min, range.max, style)
        val selection = safeSelection(field.text, range)
        applyTextEdit(field.text, selection, spans)
        // The styled range becomes the snapshot, so pressing another style applies to the same
        // text.
        bumpFormatRevision(selection)
    }

    /** Цитата: префикс для строк выделения. */
    fun applyQuotePrefix() {
        val field = _state.value.contentField
        val range = formatRangeForApply() ?: return
        // quoteLines returns the new text and the selection to keep; spans are shifted over the
        // change before saving.
        val (text, sel) = RichTextEngine.quoteLines(field.text, range.min, range.max)
        val (editStart, removed, inserted) = RichTextEngine.findEditRange(field.text, text)
        val spans = RichTextEngine.adjustSpans(_state.value.formatSpans, editStart, removed, inserted, text.length)
        val selection = TextRange(sel.start, sel.end)
        applyTextEdit(text, selection, spans)
        // A collapsed selection passes null, which keeps the previous snapshot and last selection.
        bumpFormatRevision(selection.takeIf { !it.collapsed })
    }

    /**
     * Removes styles only inside the target range; the text stays unchanged.
     */
    fun clearFormatting() {
        val field = _state.value.contentField
        val range = formatRangeForApply() ?: return
        val spans = RichTextEngine.clearStyles(field.text, _state.value.formatSpans, range.min, range.max)
        val selection = safeSelection(field.text, range)
        applyTextEdit(field.text, selection, spans)
        bumpFormatRevision(selection.takeIf { !it.collapsed })
    }

    /**
     * Raising formatRevision makes the UI redraw spans; a null range leaves both stored ranges as
     * they were.
     */
    private fun bumpFormatRevision(snapshot: TextRange? = null) {
        _state.value = _state.value.copy(
            formatRevision = _state.value.formatRevision + 1,
            formatSnapshot = snapshot ?: _state.value.formatSnapshot,
            lastFormatSelection = snapshot ?: _state.value.lastFormatSelection
        )
    }

    /** Вставка разделителя между секциями (куплет/припев/бридж). */
    fun insertSectionDivider() {
        insertAtCursor("\n─── ♪ ───\n")
    }

    /** Вставка блока «Припев» в позиции курсора. */
    fun insertChorusBlock() {
        insertAtCursor("\n${VerseSectionLabel.CHORUS.line()}\n\n")
    }

    /** Вставка блока куплета в позиции курсора. */
    fun insertCoupletBlock() {
        // The new couplet is numbered one past the sections already counted in the text.
        insertAtCursor("\n${VerseSectionLabel.COUPLET.line(VerseLabeler.countSections(_state.value.contentField.text) + 1)}\n\n")
    }

    /** Дублирует выделение или текущую строку сразу под ней. */
    fun duplicateSelectionOrLine() {
        // A non-empty selection is copied below itself; otherwise the cursor's line is copied.
        val field = _state.value.contentField
        val sel = field.selection
        if (!sel.collapsed) {
            val min = minOf(sel.start, sel.end).coerceIn(0, field.text.length)
            val max = maxOf(sel.start, sel.end).coerceIn(0, field.text.length)
            if (min < max) {
                val chunk = field.text.substring(min, max)
                val inserted = duplicateBlockOnNewLine(field.text, max, chunk)
                replaceField(
                    field.text.replaceRange(max, max, inserted),
                    TextRange(max + inserted.length)
                )
                return
            }
        }
        // In "ab\ncd" with the cursor in "ab", "\nab" is inserted at 2, giving "ab\nab\ncd" with
        // the cursor at 5; an empty line is not copied.
        val range = currentLineRange() ?: return
        val lineText = field.text.substring(range.min, range.max)
        if (lineText.isEmpty()) return
        val insertAt = range.max
        val chunk = "\n" + lineText
        replaceField(
            field.text.replaceRange(insertAt, insertAt, chunk),
            TextRange(insertAt + chunk.length)
        )
    }

    fun dismissRhymeSheet() {
        _state.value = _state.value.copy(rhymeSheet = null)
        pendingReplaceRange = null
    }

    fun applyRhyme(replacement: String, context: Context) {
        val field = _state.value.contentField
        // Target order is the range from the last lookup, then the sheet's word range, then the
        // word at the selection.
        val range = pendingReplaceRange ?: _state.value.selectedWordRange ?: findWordRange(field.text, field.selection) ?: return
        // A range that no longer fits the text is ignored rather than replaced.
        if (range.min < 0 || range.max > field.text.length || range.min > range.max) return
        val newText = field.text.replaceRange(range.min, range.max, replacement)
        val editLen = range.max - range.min
        val spans = RichTextEngine.adjustSpans(
            _state.value.formatSpans,
            range.min,
            editLen,
            replacement.length,
            newText.length
        )
        // The cursor lands after the replacement: a word at 4..9 replaced by a three-letter rhyme
        // leaves it at 7.
        val cursor = range.min + replacement.length
        // State is written directly, not through replaceField, so no labeling pass or separate
        // undo snapshot happens here.
        _state.value = _state.value.copy(
            contentField = field.copy(text = newText, selection = TextRange(cursor)),
            stats = TextStatsCalculator.calculate(newText),
            formatSpans = spans,
            saveStatus = SaveStatus.SAVING,
            rhymeSheet = null,
            selectedWordRange = null
        )
        pendingReplaceRange = null
        // Vibration happens only when the setting allows it, and it uses the context passed by the
        // caller.
        if (latestSettings.rhymeHapticEnabled) {
            safeVibrate(context)
        }
        autoSave.schedule()
    }

    /** Вставка метки секции. */
    fun insertVerseLabel(label: VerseSectionLabel) {
        // The label and new cursor come from the labeler, and the change goes through
        // onContentChange, so labeling, span shifts and undo grouping apply as for typing.
        val field = _state.value.contentField
        val existing = VerseLabeler.countSections(field.text)
        val (newText, newCursor) = VerseLabeler.insertLabel(
            text = field.text,
            cursor = field.selection.start,
            label = label,
            coupletNumber = existing + 1
        )
        onContentChange(
            field.copy(
                text = newText,
                selection = TextRange(newCursor)
            )
        )
    }

    /** Перенумерация «Куплет N» по порядку сверху вниз. */
    fun renumberCouplets() {
        // After renumbering, the cursor is moved to the end of the text.
        val field = _state.value.contentField
        val newText = VerseLabeler.renumberCouplets(field.text)
        onContentChange(
            field.copy(
                text = newText,
                selection = TextRange(newText.length)
            )
        )
    }

    /** Умная перерисовка меток по структуре строк. */
    fun rebuildSmartVerseLabels() {
        val field = _state.value.contentField
        // After the rebuild, the cursor is moved to the end of the text, as in renumberCouplets.
        val newText = VerseLabeler.rebuildSmart(field.text)
        onContentChange(
            field.copy(
                text = newText,
                selection = TextRange(newText.length)
            )
        )
    }

    fun updateTags(tags: List<String>) {
        _state.value = _state.value.copy(tags = tags, saveStatus = SaveStatus.SAVING)
        autoSave.schedule()
    }

    /**
     * Dictated text is placed after this anchor, the current text end; partial results replace
     * everything after it.
     */
    fun beginVoiceSession() {
        voiceAnchor = _state.value.contentField.text.length
        voiceSessionTagged = false
        _state.value = _state.value.copy(voiceError = null)
    }

    fun setVoiceListening(listening: Boolean) {
        _state.value = _state.value.copy(voiceListening = listening)
    }

    fun onVoicePartial(partial: String) {
        applyVoiceChunk(partial, isFinal = false)
    }

    fun onVoiceFinal(final: String) {
        applyVoiceChunk(final, isFinal = true)
        // After a final result the anchor moves to the new text end, so the next phrase is
        // appended instead of replacing this one.
        voiceAnchor = _state.value.contentField.text.length
    }

    fun onVoiceError(message: String) {
        _state.value = _state.value.copy(voiceError = message, voiceListening = false)
    }

    fun clearVoiceError() {
        _state.value = _state.value.copy(voiceError = null)
    }

    private var voiceAnchor: Int = 0
    private var voiceSessionTagged: Boolean = false

    private fun applyVoiceChunk(spoken: String, isFinal: Boolean) {
        // Blank recognition results change nothing.
        if (spoken.isBlank()) return
        val field = _state.value.contentField
        val anchor = voiceAnchor.coerceIn(0, field.text.length)
        // Text after the anchor is discarded on each chunk: with "abc" and anchor 3, partial "hel"
        // then "hello" yields "abc" plus prefix plus "hello", not both.
        val base = field.text.take(anchor)
        val prefix = VoiceTextFormatter.sessionPrefix(voiceSessionTagged)
        // The session prefix is added once: partials rewrite it with the text after the anchor, and
        // a final result fixes it, after which sessionPrefix is asked with the tagged flag set.
        if (prefix.isNotEmpty() && isFinal) voiceSessionTagged = true
        // Only final results go through finishPhrase; partials are shown as heard.
        val tail = if (isFinal) VoiceTextFormatter.finishPhrase(spoken) else spoken
        val newText = base + prefix + tail
        // Labels and spans are updated as for typing, and the cursor is placed at the end of the
        // result.
        val labeled = VerseLabeler.applyOnEdit(newText, field.text, latestSettings.verseLabelMode)
        val (editStart, removed, inserted) = RichTextEngine.findEditRange(field.text, labeled)
        val spans = RichTextEngine.adjustSpans(_state.value.formatSpans, editStart, removed, inserted, labeled.length)
        val cursor = labeled.length
        _state.value = _state.value.copy(
            contentField = field.copy(text = labeled, selection = TextRange(cursor)),
            formatSpans = spans,
            saveStatus = SaveStatus.SAVING,
            stats = TextStatsCalculator.calculate(labeled)
        )
        autoSave.schedule()
    }

    fun flushAndNavigateBack(onDone: () -> Unit) {
        // Open typing is committed before leaving, and onDone runs only after pending saves are
        // flushed.
        commitPendingWordUndo()
        viewModelScope.launch {
            autoSave.flush()
            onDone()
        }
    }

    fun toggleDrawingMode() {
        // Pending saves are flushed before the mode switch.
        viewModelScope.launch {
            autoSave.flush()
            drawingController.toggleMode()
        }
    }

    fun setDrawCanvasWidth(width: Float) = drawingController.setCanvasWidth(width)

    fun selectDrawTool(tool: DrawingTool) = drawingController.selectTool(tool)

    fun setDrawColor(argb: Long) = drawingController.setColor(argb)

    fun setDrawStrokeWidth(widthDp: Float) = drawingController.setStrokeWidth(widthDp)

    fun toggleDrawStraighten() = drawingController.toggleStraighten()

    fun toggleDrawEnhance() = drawingController.toggleEnhance()

    fun drawBegin(x: Float, y: Float, timeMs: Long) = drawingController.beginStroke(x, y, timeMs)

    fun drawMove(x: Float, y: Float, timeMs: Long) = drawingController.moveStroke(x, y, timeMs)

    fun drawEnd(timeMs: Long) = drawingController.endStroke(timeMs)

    fun drawUndo() = drawingController.undo()

    fun drawRedo() = drawingController.redo()

    fun drawEnhanceAll() = drawingController.enhanceAll()

    fun drawClear() = drawingController.clearInk()

    /**
     * Each export flushes first, then builds the note from current state, so the shared file
     * matches what is stored.
     */
    fun shareTxt(context: Context): Job {
        return viewModelScope.launch {
            autoSave.flush()
            NoteExporter.shareAsTxt(context, currentNote())
        }
    }

    fun sharePlainText(context: Context): Job {
        return viewModelScope.launch {
            autoSave.flush()
            NoteExporter.sharePlainText(context, currentNote())
        }
    }

    fun setReadingSecondsPerLine(seconds: Int): Job {
        return viewModelScope.launch {
            settingsRepository.setReadingSecondsPerLine(seconds)
        }
    }

    fun sharePdf(context: Context): Job {
        return viewModelScope.launch {
            autoSave.flush()
            PdfExporter.sharePdf(context, currentNote())
        }
    }

    fun shareDocx(context: Context): Job {
        return viewModelScope.launch {
            autoSave.flush()
            DocxExporter.shareDocx(context, currentNote())
        }
    }

    fun shareLrc(context: Context): Job {
        return viewModelScope.launch {
            autoSave.flush()
            // The lyric exports receive the note BPM, or 90 when it is outside 40..240.
            LyricsExporter.shareLrc(context, currentNote(), effectiveBpm())
        }
    }

    fun shareSrt(context: Context): Job {
        return viewModelScope.launch {
            autoSave.flush()
            LyricsExporter.shareSrt(context, currentNote(), effectiveBpm())
        }
    }

    fun reorderStructure(fromIndex: Int, toIndex: Int) {
        val field = _state.value.contentField
        val newText = SongStructureHelper.reorder(field.text, fromIndex, toIndex)
        // The old selection is reused and clamped to the reordered text.
        replaceField(newText, field.selection)
    }

    fun applyPoetryTemplate(template: PoetryStanzaTemplate) {
        val field = _state.value.contentField
        val newText = PoetryStanzaHelper.applyTemplate(template, field.text)
        replaceField(newText, TextRange(newText.length))
    }

    fun insertStanzaBlock() {
        val field = _state.value.contentField
        // Counts blocks separated by blank or whitespace-only lines: "a\n\nb" has 2, so stanza 3
        // is inserted.
        val stanza = field.text.split(Regex("\n\\s*\n")).count { it.isNotBlank() } + 1
        val newText = PoetryStanzaHelper.insertStanza(field.text, stanza)
        replaceField(newText, TextRange(newText.length))
    }

    fun insertCaesura() = insertAtCursor(CAESURA_MARKER)

    fun stressIndexFor(word: String): Int? = stressDictionary.stressIndex(word)

    fun meterBrokenLineIndices(meter: MeterType): Set<Int> {
        // A disabled meter reports no broken lines; otherwise the indices of lines that do not
        // match are returned, using stress from the dictionary.
        if (!meter.isEnabled) return emptySet()
        return MeterAnalyzer.analyze(_state.value.contentField.text, meter, MeterStressIndexLookup(stressDictionary))
            .filter { !it.matchesMeter }
            .map { it.lineIndex }
            .toSet()
    }

    fun applySongTemplate(template: SongTemplate) {
        val field = _state.value.contentField
        val newText = SongStructureHelper.applyTemplate(template, field.text)
        replaceField(newText, TextRange(newText.length))
    }

    /**
     * Lines are trimmed and blank ones dropped, so readingLineIndex counts non-blank lines, not
     * text lines.
     */
    fun readingLines(): List<String> = _state.value.contentField.text
        .lines()
        .map { it.trim() }
        .filter { it.isNotEmpty() }

    fun setReadingMode(enabled: Boolean) {
        // Entering or leaving reading mode always restarts at the first line, unpaused.
        _state.value = _state.value.copy(
            readingMode = enabled,
            readingPaused = false,
            readingLineIndex = 0
        )
    }

    fun toggleReadingPause() {
        _state.value = _state.value.copy(readingPaused = !_state.value.readingPaused)
    }

    fun advanceReadingLine() {
        val lines = readingLines()
        if (lines.isEmpty()) return
        // The index stops at the last line instead of wrapping.
        val next = (_state.value.readingLineIndex + 1).coerceAtMost(lines.lastIndex)
        _state.value = _state.value.copy(readingLineIndex = next)
    }

    fun lineSyncRows(): List<LineSyncRow> {
        val text = _state.value.contentField.text
        val timings = _state.value.lineTimings
        val voiceMap = _state.value.lineVoiceNotes
        val recordingLine = _state.value.voiceRecordingLineIndex
        // Rows use text-line indices, the same keys as lineTimings and lineVoiceNotes; the preview
        // is the trimmed line cut to 48 characters.
        return LineTimingCodec.lyricLineIndices(text).map { index ->
            val preview = text.lines().getOrNull(index).orEmpty().trim().take(48)
            LineSyncRow(
                lineIndex = index,
                preview = preview,
                timeMs = timings[index],
                hasVoiceNote = voiceMap.containsKey(index),
                isRecordingVoice = recordingLine == index
            )
        }
    }

    fun toggleLineVoiceRecording(lineIndex: Int) {
        val current = _state.value.voiceRecordingLineIndex
        // Tapping the line being recorded stops it; tapping another line stops the current
        // recording first.
        if (current == lineIndex) {
            stopLineVoiceRecording()
            return
        }
        if (current != null) stopLineVoiceRecording()
        val noteId = _state.value.noteId
        // Memos are filed per note id, so a note that has not been saved cannot record.
        if (noteId == 0L) return
        val file = LineVoiceStore.fileFor(appContext, noteId, lineIndex)
        val recorder = LineVoiceStore.Recorder(appContext, file)
        // When the recorder cannot start, a toast is shown and no recording state is set.
        if (!recorder.start()) {
            _state.value = _state.value.copy(editorToast = appContext.getString(R.string.line_voice_record_failed))
            return
        }
        lineVoiceRecorder = recorder
        _state.value = _state.value.copy(voiceRecordingLineIndex = lineIndex)
    }

    fun stopLineVoiceRecording() {
        val lineIndex = _state.value.voiceRecordingLineIndex ?: return
        val noteId = _state.value.noteId
        // The recording state is cleared even when stop returns no name; only a returned name is
        // stored for the line and saved.
        val name = lineVoiceRecorder?.stop()
        lineVoiceRecorder = null
        _state.value = _state.value.copy(voiceRecordingLineIndex = null)
        if (name != null && noteId != 0L) {
            val updated = _state.value.lineVoiceNotes.toMutableMap()
            updated[lineIndex] = name
            _state.value = _state.value.copy(lineVoiceNotes = updated, saveStatus = SaveStatus.SAVING)
            autoSave.schedule()
        }
    }

    fun playLineVoice(lineIndex: Int) {
        val name = _state.value.lineVoiceNotes[lineIndex] ?: return
        // The completion callback clears any toast.
        lineVoicePlayer.play(appContext, name) {
            _state.value = _state.value.copy(editorToast = null)
        }
    }

    fun stopLineVoicePlayback() {
        lineVoicePlayer.stop()
    }

    fun clearLineVoice(lineIndex: Int) {
        // The audio file is deleted before the entry is removed from the map.
        _state.value.lineVoiceNotes[lineIndex]?.let { LineVoiceStore.deleteFile(appContext, it) }
        val updated = _state.value.lineVoiceNotes.toMutableMap()
        updated.remove(lineIndex)
        _state.value = _state.value.copy(lineVoiceNotes = updated, saveStatus = SaveStatus.SAVING)
        autoSave.schedule()
    }

    /**
     * Builds the same note that persist() saves, with the current time as createdAt when the note
     * was never saved and a fixed fallback title when the stored title is blank.
     */
    private fun currentNote(): Note {
        val now = System.currentTimeMillis()
        val s = _state.value
        return loadedNote.copy(
            id = s.noteId,
            title = s.storedTitle.ifBlank { "Без названия" },
            content = s.contentField.text,
            createdAt = if (s.createdAt == 0L) now else s.createdAt,
            updatedAt = now,
            tags = s.tags,
            folderId = s.folderId,
            folderName = s.folderName,
            drawingJson = storedDrawingJson,
            formatJson = RichTextEngine.encode(s.formatSpans),
            lineTimingsJson = LineTimingCodec.encode(s.lineTimings),
            lineVoiceJson = LineVoiceCodec.encode(s.lineVoiceNotes),
            bpm = s.noteBpm
        )
    }

    private suspend fun persist() {
        // The state is read once at the start; edits made during the suspending calls below are
        // handled at the end.
        val s = _state.value
        val now = System.currentTimeMillis()
        val createdAt = if (s.createdAt == 0L) now else s.createdAt
        val note = loadedNote.copy(
            id = s.noteId,
            title = s.storedTitle.ifBlank { "Без названия" },
            content = s.contentField.text,
            createdAt = createdAt,
            updatedAt = now,
            tags = s.tags,
            folderId = s.folderId,
            folderName = s.folderName,
            drawingJson = storedDrawingJson,
            formatJson = RichTextEngine.encode(s.formatSpans),
            lineTimingsJson = LineTimingCodec.encode(s.lineTimings),
            lineVoiceJson = LineVoiceCodec.encode(s.lineVoiceNotes),
            bpm = s.noteBpm
        )
        // Upsert returns the stored id, which is new for the first save, and the side stores below
        // are written under it.
        val id = noteRepository.upsert(note)
        val track = backingTrackPlayer.state.value
        // Track settings are written only when a track with a URI is loaded.
        if (track.hasTrack && track.uri != null) {
            BackingTrackStore.save(appContext, id, track.uri, track.displayName)
            BackingTrackStore.saveVolume(appContext, id, track.volumePercent)
            BackingTrackStore.saveLoop(appContext, id, track.loop)
        }
        persistDrumPattern(id)
        // Automatic version snapshots are requested only for a stored note, with the text and
        // encoded spans from the state read at the start.
        if (id != 0L) {
            noteVersionRepository.snapshotIfNeeded(
                noteId = id,
                content = s.contentField.text,
                formatJson = RichTextEngine.encode(s.formatSpans)
            )
        }
        // Edits made while saving stay; the next scheduled save covers them.
        _state.update {
            // The id and creation time are kept for later saves; only the text is compared, so
            // SAVED is set unless the text changed during the save.
            it.copy(
                noteId = id,
                createdAt = createdAt,
                saveStatus = if (it.contentField.text == s.contentField.text) SaveStatus.SAVED else it.saveStatus
            )
        }
    }

    private fun safeVibrate(context: Context) {
        // A 35 ms pulse at default amplitude.
        vibrateOnce(context, 35)
    }

    private fun vibrateOnce(context: Context, ms: Int) {
        // API 31 and later get the default vibrator from VibratorManager, older versions use the
        // Vibrator service; any exception, such as a SecurityException, is swallowed so the edit
        // still completes.
        runCatching {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(VibratorManager::class.java))?.defaultVibrator
            } else {
                context.getSystemService(Vibrator::class.java)
            }
            vibrator?.vibrate(VibrationEffect.createOneShot(ms.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
