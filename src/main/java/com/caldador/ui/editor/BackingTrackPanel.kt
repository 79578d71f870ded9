/*
 * Draws the editor's backing-track panel: a header with a file-pick button, any load error, and,
 * once a track exists, transport controls, a seek bar, a volume bar and one sync row per lyric
 * line. The composable holds no state of its own. It reads `BackingTrackState` and the
 * `LineSyncRow` list, and reports every user action through the callbacks. Each per-line callback
 * receives the row's `lineIndex`, not its position in the list. `formatMs` turns the millisecond
 * values into m:ss labels for the time readout and the row timestamps.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.util.BackingTrackState
import kotlin.math.roundToInt

/**
 * The three voice-note callbacks default to no-ops, so callers that don't support per-line
 * recording can leave them out. The buttons still render but then do nothing.
 */
@Composable
fun BackingTrackPanel(
    state: BackingTrackState,
    lineSyncRows: List<LineSyncRow>,
    onPickFile: () -> Unit,
    onPlayPause: () -> Unit,
    onStop: () -> Unit,
    onSeek: (Int) -> Unit,
    onVolumeChange: (Int) -> Unit,
    onLoopChange: (Boolean) -> Unit,
    onClear: () -> Unit,
    onMarkLineAtPlayhead: (Int) -> Unit,
    onSeekToLine: (Int) -> Unit,
    onClearLineTiming: (Int) -> Unit,
    onClearAllTimings: () -> Unit,
    onToggleLineVoiceRecord: (Int) -> Unit = {},
    onPlayLineVoice: (Int) -> Unit = {},
    onClearLineVoice: (Int) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // `verticalScroll` comes before `padding`, so the padding lies inside the scrolling content.
    // The whole panel scrolls because every sync row is composed at once rather than lazily.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.backing_track_title),
                style = MaterialTheme.typography.titleSmall,
            )
            FilledTonalButton(onClick = onPickFile) {
                Text(stringResource(R.string.backing_track_pick))
            }
        }

        // This check comes before the `hasTrack` test, so an error appears even when no track is
        // loaded, for example after a failed pick.
        if (state.error != null) {
            Text(
                text = state.error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        if (!state.hasTrack) {
            // This returns from the `Column` content lambda only. Without a track, just the title
            // row and any error are drawn, and nothing below, including the line-sync section,
            // appears.
            return@Column
        }

        // `ifBlank` swaps in the fallback label for empty or whitespace-only names, not just
        // null-like ones.
        Text(
            text = state.displayName.ifBlank { stringResource(R.string.backing_track_unknown) },
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One button serves both actions. Only the icon follows `isPlaying`, and `onPlayPause`
            // decides what to do.
            FilledTonalIconButton(onClick = onPlayPause, modifier = Modifier.size(40.dp)) {
                Icon(
                    imageVector = if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = stringResource(R.string.backing_track_play_pause),
                )
            }
            FilledTonalIconButton(onClick = onStop, modifier = Modifier.size(40.dp)) {
                Icon(Icons.Filled.Stop, contentDescription = stringResource(R.string.backing_track_stop))
            }
            // Keying `remember` on `state` rebuilds the lambda whenever the state object changes.
            // Without that key, the captured `state.loop` would go stale and every tap would send
            // the same value. Because the key is the whole state, position updates also rebuild
            // it.
            val onLoopToggle = remember(state, onLoopChange) {
                { onLoopChange(!state.loop) }
            }
            FilledTonalIconButton(onClick = onLoopToggle, modifier = Modifier.size(40.dp)) {
                Icon(
                    imageVector = Icons.Filled.Repeat,
                    contentDescription = stringResource(R.string.backing_track_loop),
                    tint = if (state.loop) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                )
            }
            // `weight(1f)` lets the time text take the spare width, which pushes Clear to the
            // row's end. For example, `positionMs` 65000 and `durationMs` 200000 give "1:05/3:20".
            Text(
                text = formatMs(state.positionMs) + "/" + formatMs(state.durationMs),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onClear) {
                Text(stringResource(R.string.backing_track_clear))
            }
        }

        // The seek bar is hidden while the duration is zero or negative. `coerceAtLeast(1f)` still
        // keeps the range from collapsing to 0..0. Seeks report whole milliseconds, rounded from
        // the float slider value.
        if (state.durationMs > 0) {
            Slider(
                value = state.positionMs.toFloat(),
                onValueChange = { onSeek(it.roundToInt()) },
                valueRange = 0f..state.durationMs.toFloat().coerceAtLeast(1f),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "${state.volumePercent}%",
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(end = 8.dp),
            )
            // Volume is a 0–100 percentage. Drag values are rounded before `onVolumeChange`, so
            // 49.6 becomes 50.
            Slider(
                value = state.volumePercent.toFloat(),
                onValueChange = { onVolumeChange(it.roundToInt()) },
                valueRange = 0f..100f,
                modifier = Modifier.weight(1f),
            )
        }

        // The divider, title and clear-all button appear only when there is at least one row.
        if (lineSyncRows.isNotEmpty()) {
            HorizontalDivider()
            Text(
                text = stringResource(R.string.line_sync_title),
                style = MaterialTheme.typography.labelLarge,
            )
            // Every lyric line gets a sync row; the panel scrolls.
            lineSyncRows.forEach { row ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = row.timeMs != null) { onSeekToLine(row.lineIndex) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Untimed lines show a middle dot instead of a time. Their row's `clickable`
                    // is disabled, so a tap never asks to seek to a line with no time.
                    Text(
                        text = row.timeMs?.let { formatMs(it) } ?: "\u00b7",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(end = 6.dp),
                    )
                    Text(
                        text = row.preview,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // Keying on `row` gives each row its own lambda bound to its `lineIndex`, and
                    // rebuilds it when that row's data changes. Only the index is passed, so the
                    // callback's owner must read the current playhead itself.
                    val onMarkHere = remember(onMarkLineAtPlayhead, row) {
                        { onMarkLineAtPlayhead(row.lineIndex) }
                    }
                    // Marking works whether or not the line already has a time, so tapping again
                    // re-marks the line at the new playhead.
                    IconButton(
                        onClick = onMarkHere,
                        modifier = Modifier.size(32.dp),
                        enabled = state.hasTrack,
                    ) {
                        Text("●", style = MaterialTheme.typography.labelMedium)
                    }
                    // Only timed lines get the clear button, so `onClearLineTiming` is never
                    // offered for a line without a time.
                    if (row.timeMs != null) {
                        val onClearRow = remember(onClearLineTiming, row) {
                            { onClearLineTiming(row.lineIndex) }
                        }
                        IconButton(onClick = onClearRow, modifier = Modifier.size(28.dp)) {
                            Text("−", style = MaterialTheme.typography.labelMedium)
                        }
                    }
                    // A single mic button both starts and stops recording. The parent tracks which
                    // line is recording and reports it back through `row.isRecordingVoice`.
                    val onToggleVoice = remember(onToggleLineVoiceRecord, row) {
                        { onToggleLineVoiceRecord(row.lineIndex) }
                    }
                    IconButton(
                        onClick = onToggleVoice,
                        modifier = Modifier.size(32.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Mic,
                            contentDescription = stringResource(R.string.line_voice_record),
                            tint = if (row.isRecordingVoice) {
                                MaterialTheme.colorScheme.error
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            },
                        )
                    }
                    // Play and delete are shown only when the line already has a voice note. Both
                    // buttons use smaller 28dp targets with 16dp icons.
                    if (row.hasVoiceNote) {
                        val onPlayVoice = remember(onPlayLineVoice, row) {
                            { onPlayLineVoice(row.lineIndex) }
                        }
                        IconButton(onClick = onPlayVoice, modifier = Modifier.size(28.dp)) {
                            Icon(
                                Icons.Filled.PlayArrow,
                                contentDescription = stringResource(R.string.line_voice_play),
                                modifier = Modifier.size(16.dp),
                            )
                        }
                        val onClearVoice = remember(onClearLineVoice, row) {
                            { onClearLineVoice(row.lineIndex) }
                        }
                        IconButton(onClick = onClearVoice, modifier = Modifier.size(28.dp)) {
                            Icon(
                                Icons.Filled.Delete,
                                contentDescription = stringResource(R.string.line_voice_clear),
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
            }
            // Clear-all is offered only when at least one line is timed. It calls
            // `onClearAllTimings` without any index.
            if (lineSyncRows.any { it.timeMs != null }) {
                TextButton(onClick = onClearAllTimings) {
                    Text(stringResource(R.string.line_sync_clear_all))
                }
            }
        }
    }
}

/**
 * Integer division drops the sub-second part, so 59999 ms shows as "0:59". Negative input clamps
 * to zero, so −500 ms gives "0:00". Minutes never roll over into hours: 3725000 ms gives "62:05".
 */
private fun formatMs(ms: Int): String {
    val totalSec = (ms / 1000).coerceAtLeast(0)
    val min = totalSec / 60
    val sec = totalSec % 60
    return "%d:%02d".format(min, sec)
}
