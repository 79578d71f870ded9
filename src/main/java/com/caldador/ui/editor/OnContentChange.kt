/*
 * Hands every edited TextFieldValue, with its text, selection and composition, unchanged to the
 * view model's onContentChange.
 */
package com.caldador.ui.editor

import androidx.compose.ui.text.input.TextFieldValue

/** Текст в поле ввода изменился. */
class OnContentChange(private val viewModel: EditorViewModel) : (TextFieldValue) -> Unit {

    override fun invoke(value: TextFieldValue) = viewModel.onContentChange(value)
}
