package com.caldador.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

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
