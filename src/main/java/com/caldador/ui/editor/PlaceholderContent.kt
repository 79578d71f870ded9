/*
 * Supplies a composable wrapper that takes the field's inner content and, while the text is empty
 * and voice input is not listening, emits a hint Text just before that content. The hint copies
 * the editor's font family, size and line height and uses the paper's hint colour, so it matches
 * typed text. The UI state is read from the given State on each call.
 */
package com.caldador.ui.editor

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.caldador.R
import com.caldador.domain.model.EditorPaper

/**
 * Плейсхолдер поверх пустого поля ввода, пока не идёт голосовой ввод.
 */
internal class PlaceholderContent(
    private val paper: EditorPaper,
    private val lineHeightSp: Int,
    private val editorFontSize: TextUnit,
    private val editorFont: FontFamily,
    private val stateHolder: State<EditorUiState>,
) : @Composable (@Composable () -> Unit) -> Unit {

    @Composable
    override fun invoke(inner: @Composable () -> Unit) {
        val state = stateHolder.value
        // Both conditions must hold, so an empty field during voice listening shows no hint.
        if (state.contentField.text.isEmpty() && !state.voiceListening) {
            Text(
                text = stringResource(R.string.editor_placeholder),
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = paper.hintColor,
                    fontSize = editorFontSize,
                    fontFamily = editorFont,
                    lineHeight = lineHeightSp.sp,
                ),
            )
        }
        inner()
    }
}
