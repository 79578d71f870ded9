/*
 * Renders committed ink strokes, an optional preview stroke and text labels on one full-size
 * Compose Canvas. When drawing is enabled, a pointer-input loop turns each touch gesture into
 * begin, move and end callbacks stamped with wall-clock milliseconds.
 */
package com.caldador.ui.editor

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import com.caldador.drawing.ink.drawInkStroke
import com.caldador.drawing.model.InkStroke
import com.caldador.drawing.model.PlacedWord

/**
 * Canvas that draws ink strokes (plus the optional preview stroke) and placed words.
 * When drawing is enabled, it reports the gesture of the first pointer down through
 * onBegin / onMove / onEnd.
 */
@Composable
fun EditorInkLayer(
    strokes: List<InkStroke>,
    placedWords: List<PlacedWord>,
    previewStroke: InkStroke?,
    drawEnabled: Boolean,
    onBegin: (Float, Float, Long) -> Unit,
    onMove: (Float, Float, Long) -> Unit,
    onEnd: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The preview is appended last, so it is painted over the committed strokes.
    val all = if (previewStroke != null) strokes + previewStroke else strokes
    Canvas(
        modifier = modifier
            .fillMaxSize()
            .then(
                if (drawEnabled) {
                    // Keyed on Unit, so the loop survives recomposition and keeps the callbacks it
                    // captured when it started.
                    Modifier.pointerInput(Unit) {
                        awaitEachGesture {
                            val down = awaitFirstDown()
                            val t0 = System.currentTimeMillis()
                            onBegin(down.position.x, down.position.y, t0)
                            val pid = down.id
                            while (true) {
                                val event = awaitPointerEvent()
                                // If the tracked pointer is missing from an event, the gesture
                                // ends at once.
                                val change = event.changes.firstOrNull { it.id == pid } ?: break
                                // Only the first pointer produces moves; other fingers are
                                // ignored.
                                if (change.pressed) {
                                    onMove(change.position.x, change.position.y, System.currentTimeMillis())
                                }
                                // The loop waits until every pointer is up. If the first finger
                                // lifts while a second stays down, moves stop but onEnd waits.
                                if (!event.changes.any { it.pressed }) break
                            }
                            // Reached by either exit, so each onBegin gets exactly one onEnd.
                            onEnd(System.currentTimeMillis())
                        }
                    }
                } else {
                    Modifier
                },
            ),
    ) {
        // Ink is drawn first, so placed words sit on top.
        all.forEach { drawInkStroke(it) }
        placedWords.forEach { w ->
            drawContext.canvas.nativeCanvas.drawText(
                w.text,
                w.x,
                w.y,
                Paint().apply {
                    isAntiAlias = true
                    color = w.colorArgb.toInt()
                    // drawText treats w.y as the text baseline, not its top.
                    textSize = w.fontSizePx
                },
            )
        }
    }
}
