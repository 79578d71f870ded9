/*
 * Shows a full-screen dark overlay that presents one line of text at a time, cross-fading between
 * lines. It also shows a page indicator, a line counter, a seconds-per-line slider, and close and
 * play/pause buttons. The overlay keeps no state of its own: the current index, the pause flag and
 * the speed all come from the caller, and user actions are only reported through the callbacks. A
 * timed effect calls onAdvance after each wait, and when the caller then passes a new
 * currentIndex, the effect's key changes and the next wait begins.
 */
package com.caldador.ui.editor

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldador.R
import com.caldador.ui.components.OnboardingPageIndicator
import kotlinx.coroutines.delay

@Composable
fun EditorReadingOverlay(
    lines: List<String>,
    currentIndex: Int,
    paused: Boolean,
    secondsPerLine: Int,
    onClose: () -> Unit,
    onTogglePause: () -> Unit,
    onAdvance: () -> Unit,
    onSecondsPerLineChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any change to the index, the pause flag, the line count or the speed cancels the pending
    // delay and starts a new one, so moving the slider partway through a line throws away the time
    // already waited.
    LaunchedEffect(currentIndex, paused, lines.size, secondsPerLine) {
        if (lines.isEmpty() || paused) return@LaunchedEffect
        // The wait is clamped to 2–15 seconds whatever the caller passes: a value of 1 waits 2000
        // ms and a value of 20 waits 15000 ms.
        delay(secondsPerLine.coerceIn(2, 15) * 1000L)
        // Auto-play stops on the final line: with 5 lines and currentIndex 4, lastIndex is also 4,
        // so the effect ends without calling onAdvance.
        if (currentIndex < lines.lastIndex) {
            onAdvance()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.92f)),
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The content lambda reads its own index rather than currentIndex, so the outgoing
            // line keeps its text while it fades out. An out-of-range index shows an empty string
            // instead of throwing.
            AnimatedContent(
                targetState = currentIndex,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "reading_line",
            ) { index ->
                val line = lines.getOrNull(index) ?: ""
                Text(
                    text = line,
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 42.sp,
                    ),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                )
            }
            // Both values are clamped so the indicator stays valid for an empty list or a stray
            // index: with no lines it shows 1 page with page 0 selected.
            OnboardingPageIndicator(
                pageCount = lines.size.coerceAtLeast(1),
                currentPage = currentIndex.coerceIn(0, (lines.size - 1).coerceAtLeast(0)),
                modifier = Modifier.padding(top = 28.dp),
            )
            // The counter is 1-based, and its total is at least 1, so index 0 of 3 lines reads as
            // 1 of 3.
            Text(
                text = stringResource(R.string.reading_line_counter, currentIndex + 1, lines.size.coerceAtLeast(1)),
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.labelLarge,
                color = Color.White.copy(alpha = 0.65f),
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 24.dp),
        ) {
            Text(
                text = stringResource(R.string.reading_scroll_speed_seconds, secondsPerLine),
                style = MaterialTheme.typography.labelMedium,
                color = Color.White.copy(alpha = 0.75f),
            )
            // With steps = 12, the 2–15 range gets 14 positions, one for each whole second. Each
            // value is truncated and clamped before it is reported, so the callback only receives
            // integers from 2 to 15.
            Slider(
                value = secondsPerLine.toFloat(),
                onValueChange = { onSecondsPerLineChange(it.toInt().coerceIn(2, 15)) },
                valueRange = 2f..15f,
                steps = 12,
            )
        }

        IconButton(
            onClick = onClose,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp),
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.reading_close),
                tint = Color.White,
            )
        }
        // The icon follows the paused flag passed in, not the tap itself, so it changes only after
        // the caller updates paused.
        IconButton(
            onClick = onTogglePause,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp),
        ) {
            Icon(
                imageVector = if (paused) Icons.Default.PlayArrow else Icons.Default.Pause,
                contentDescription = stringResource(R.string.reading_pause),
                tint = Color.White,
            )
        }
    }
}
