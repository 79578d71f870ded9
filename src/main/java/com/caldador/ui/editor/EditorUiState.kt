/*
 * Holds one immutable snapshot of what the note editor shows: the note's identity and text,
 * formatting, voice input, reading mode and drum-machine settings. Every field has a default, so
 * EditorUiState() gives an unsaved editor with note id 0, empty text, zero stats and an empty drum
 * pattern at volume 100. As a data class it is changed through copy, which keeps every field not
 * named.
 */
package com.caldador.ui.editor

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern
import com.caldador.domain.model.RhymeMatchGroup
import com.caldador.util.DrumPatternStore
import com.caldador.util.RichTextSpan
import com.caldador.util.TextStats

/**
 * Nullable fields default to null and the maps and sets to empty, so a fresh state has no
 * selection, rhyme sheet, error or toast, and no line timings, voice notes or per-pad drum
 * settings.
 */
data class EditorUiState(
    val noteId: Long = 0L,
    val createdAt: Long = 0L,
    val storedTitle: String = "Без названия",
    val tags: List<String> = emptyList(),
    val folderName: String = "",
    val contentField: TextFieldValue = TextFieldValue(""),
    val saveStatus: SaveStatus = SaveStatus.IDLE,
    val selectedWordRange: TextRange? = null,
    val rhymeSheet: RhymeMatchGroup? = null,
    val stats: TextStats = TextStats(0, 0, 0),
    val voiceListening: Boolean = false,
    val voiceError: String? = null,
    val folderId: Long = 0L,
    val formatRevision: Int = 0,
    val drawing: EditorDrawingState = EditorDrawingState(),
    val lastFormatSelection: TextRange? = null,
    val formatSnapshot: TextRange? = null,
    val formatSpans: List<RichTextSpan> = emptyList(),
    val editorToast: String? = null,
    val lineTimings: Map<Int, Int> = emptyMap(),
    val noteBpm: Int = 0,
    val canUndoText: Boolean = false,
    val canRedoText: Boolean = false,
    val lineVoiceNotes: Map<Int, String> = emptyMap(),
    val voiceRecordingLineIndex: Int? = null,
    val readingMode: Boolean = false,
    val readingLineIndex: Int = 0,
    val readingPaused: Boolean = false,
    val drumPattern: DrumPattern = DrumPattern.EMPTY,
    val drumVolume: Int = 100,
    val drumStep: Int = 0,
    val drumCustomSlots: Map<DrumPad, DrumPatternStore.CustomSlot> = emptyMap(),
    val drumLaneVolumes: Map<DrumPad, Int> = emptyMap(),
    val drumHiddenPads: Set<DrumPad> = emptySet(),
    val drumBpm: Int = 0,
)

/** Where the editor's text stands against the stored note. */
enum class SaveStatus { IDLE, SAVING, SAVED }
