package com.caldador.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.caldador.drawing.model.DrawingTool

/**
 * Holds every argument for one editorInkToolbarContent call so the toolbar can be rendered later
 * as a no-argument composable.
 */
private class EditorInkToolbarLambda0(
    private val state: EditorDrawingState,
    private val callback1: (Any?) -> Any?,
    private val callback2: (Any?) -> Any?,
    private val callback3: (Any?) -> Any?,
    private val callback4: () -> Any?,
    private val callback5: () -> Any?,
    private val callback6: () -> Any?,
    private val callback7: () -> Any?,
    private val callback8: () -> Any?,
    private val modifier: Modifier,
    private val first: Int,
    private val second: Int,
) {
    @Composable
    operator fun invoke() {
        // Arguments go through in declaration order; first and second are passed unchanged.
        editorInkToolbarContent(
            state,
            callback1,
            callback2,
            callback3,
            callback4,
            callback5,
            callback6,
            callback7,
            callback8,
            modifier,
            first,
            second,
        )
    }
}

/** The toolbar for the held arguments; the two Ints are Compose's change flags and are not needed. */
@Suppress("UNUSED_PARAMETER")
@Composable
private fun editorInkToolbarContent(
    state: EditorDrawingState,
    onTool: (Any?) -> Any?,
    onColor: (Any?) -> Any?,
    onWidth: (Any?) -> Any?,
    onToggleStraighten: () -> Any?,
    onToggleEnhance: () -> Any?,
    onUndo: () -> Any?,
    onRedo: () -> Any?,
    onEnhanceAll: () -> Any?,
    modifier: Modifier,
    changed: Int,
    default: Int,
) = EditorInkToolbar(
    state,
    { tool: DrawingTool -> onTool(tool) },
    { argb: Long -> onColor(argb) },
    { width: Float -> onWidth(width) },
    { onToggleStraighten() },
    { onToggleEnhance() },
    { onUndo() },
    { onRedo() },
    { onEnhanceAll() },
    modifier,
)
