/*
 * Wraps a single MediaPlayer and publishes its playback as a StateFlow of BackingTrackState
 * snapshots, replaced by copy on every change. load must succeed before play, seek or stop do
 * anything, since those return early or do nothing while no player is held. togglePlayPause starts
 * a coroutine in the caller's scope that polls position every 400 ms. Pausing, stopping,
 * non-looping completion and release cancel that ticker. clearTrack also erases the note's stored
 * settings through BackingTrackStore.
 */
package com.caldador.util

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BackingTrackPlayer {
    private val _state = MutableStateFlow(BackingTrackState())
    val state: StateFlow<BackingTrackState> = _state.asStateFlow()

    private var mediaPlayer: MediaPlayer? = null
    private var progressJob: Job? = null

    fun load(
        context: Context,
        uri: Uri,
        displayName: String,
        volumePercent: Int = 100,
        loop: Boolean = false
    ) {
        // Drops any previous player and its ticker first, so a reload never leaves two players
        // running.
        releasePlayer()
        val player = MediaPlayer()
        try {
            mediaPlayer = player.apply {
                setDataSource(context, uri)
                prepare()
                // Percent is clamped, then scaled to MediaPlayer's 0..1 range, e.g. 150 becomes
                // 100 and then 1.0f, and 45 becomes 0.45f.
                val vol = volumePercent.coerceIn(0, 100) / 100f
                setVolume(vol, vol)
                isLooping = loop
                setOnCompletionListener {
                    // The looping branch shows position 0 and keeps isPlaying true. Otherwise the
                    // ticker stops and the position is pinned to the duration, which is floored at
                    // 0.
                    if (it.isLooping) {
                        _state.value = _state.value.copy(isPlaying = true, positionMs = 0)
                    } else {
                        progressJob?.cancel()
                        _state.value = _state.value.copy(
                            isPlaying = false,
                            positionMs = it.duration.coerceAtLeast(0)
                        )
                    }
                }
            }
            // Built fresh rather than copied, so isPlaying is false, position is 0 and any earlier
            // error is cleared once prepare has succeeded.
            _state.value = BackingTrackState(
                uri = uri.toString(),
                displayName = displayName,
                durationMs = mediaPlayer?.duration?.coerceAtLeast(0) ?: 0,
                volumePercent = volumePercent.coerceIn(0, 100),
                loop = loop
            )
        } catch (e: Exception) {
            // An exception inside apply skips the assignment, so mediaPlayer stays null. The state
            // then carries only the error, and hasTrack is false.
            player.release()
            _state.value = BackingTrackState(error = e.message ?: "Не удалось открыть файл")
        }
    }

    fun setVolume(percent: Int) {
        val vol = percent.coerceIn(0, 100) / 100f
        mediaPlayer?.setVolume(vol, vol)
        _state.value = _state.value.copy(volumePercent = percent.coerceIn(0, 100))
    }

    fun setLoop(enabled: Boolean) {
        mediaPlayer?.isLooping = enabled
        _state.value = _state.value.copy(loop = enabled)
    }

    /**
     * The branch follows the published isPlaying flag, not the player's own flag. The ticker lives
     * in the given scope, so cancelling that scope also stops position updates.
     */
    fun togglePlayPause(scope: CoroutineScope) {
        val mp = mediaPlayer ?: return
        if (_state.value.isPlaying) {
            mp.pause()
            progressJob?.cancel()
            _state.value = _state.value.copy(
                isPlaying = false,
                positionMs = mp.currentPosition
            )
        } else {
            mp.start()
            _state.value = _state.value.copy(isPlaying = true)
            startProgressTicker(scope)
        }
    }

    fun stop() {
        mediaPlayer?.apply {
            if (isPlaying) pause()
            seekTo(0)
        }
        progressJob?.cancel()
        _state.value = _state.value.copy(isPlaying = false, positionMs = 0)
    }

    fun seekTo(ms: Int) {
        val mp = mediaPlayer ?: return
        // Clamps to the track, e.g. with a duration of 180000, a request of 200000 seeks to 180000
        // and -5 seeks to 0.
        val clamped = ms.coerceIn(0, mp.duration.coerceAtLeast(0))
        mp.seekTo(clamped)
        _state.value = _state.value.copy(positionMs = clamped)
    }

    /**
     * Falls back to the last published position when no player is loaded.
     */
    fun currentPositionMs(): Int = mediaPlayer?.currentPosition ?: _state.value.positionMs

    fun release() {
        progressJob?.cancel()
        releasePlayer()
        _state.value = BackingTrackState()
    }

    fun clearTrack(context: Context, noteId: Long) {
        release()
        BackingTrackStore.clear(context, noteId)
    }

    private fun releasePlayer() {
        progressJob?.cancel()
        // Errors from release are swallowed, so mediaPlayer is always reset to null.
        try {
            mediaPlayer?.release()
        } catch (_: Exception) {
        }
        mediaPlayer = null
    }

    private fun startProgressTicker(scope: CoroutineScope) {
        // Cancels any earlier ticker so only one polling loop updates the state.
        progressJob?.cancel()
        progressJob = scope.launch {
            while (isActive) {
                val mp = mediaPlayer
                // Re-checks isPlaying each pass, so a pause stops updates even before the cancel
                // takes effect. Duration is refreshed alongside position.
                if (mp != null && _state.value.isPlaying) {
                    _state.value = _state.value.copy(
                        positionMs = mp.currentPosition.coerceAtLeast(0),
                        durationMs = mp.duration.coerceAtLeast(0)
                    )
                }
                delay(400)
            }
        }
    }
}
