/*
 * Adapts a set of untyped callbacks, each taking and returning Any?, to the typed lambdas that
 * EditorInkToolbar expects, then shows that toolbar. EditorInkToolbarCall stores one complete
 * argument set. Its invoke passes that set to editorInkToolbarContent, which wraps each callback
 * in a typed lambda and forwards the call.
 */
package com.caldador.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.caldador.drawing.model.DrawingTool

/**
 * Holds every toolbar argument in immutable fields, so the toolbar can be composed later just by
 * invoking the object.
 */
private class EditorInkToolbarCall(
    private val state: EditorDrawingState,
    private val onTool: (Any?) -> Any?,
    private val onColor: (Any?) -> Any?,
    private val onWidth: (Any?) -> Any?,
    private val onToggleStraighten: () -> Any?,
    private val onToggleEnhance: () -> Any?,
    private val onUndo: () -> Any?,
    private val onRedo: () -> Any?,
    private val onEnhanceAll: () -> Any?,
    private val modifier: Modifier,
    private val changed: Int,
    private val default: Int,
) {
    @Composable
    operator fun invoke() {
        // Arguments go through in declaration order; changed and default are passed unchanged.
        editorInkToolbarContent(
            state,
            onTool,
            onColor,
            onWidth,
            onToggleStraighten,
            onToggleEnhance,
            onUndo,
            onRedo,
            onEnhanceAll,
            modifier,
            changed,
            default,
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
