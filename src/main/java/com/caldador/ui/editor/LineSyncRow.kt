package com.caldador.ui.editor

/**
 * One line in the sync list; timeMs is null until a time is set.
 */
data class LineSyncRow(
    val lineIndex: Int,
    val preview: String,
    val timeMs: Int?,
    val hasVoiceNote: Boolean = false,
    /** This row is the recording target while voice capture is active. */
    val isRecordingVoice: Boolean = false,
)
