/*
 * Immutable snapshot of backing-track playback that the player republishes with copy; hasTrack
 * needs a non-blank uri.
 */
package com.caldador.util

data class BackingTrackState(
    val uri: String? = null,
    val displayName: String = "",
    val isPlaying: Boolean = false,
    val positionMs: Int = 0,
    val durationMs: Int = 0,
    val volumePercent: Int = 100,
    val loop: Boolean = false,
    val error: String? = null
) {
    val hasTrack: Boolean get() = uri != null && uri.isNotBlank()
}
