package com.caldador.ui.editor

/** Индекс ударения для слова или null. */
class StressIndexFor(private val viewModel: EditorViewModel) : (String) -> Int? {

    /**
     * A null return is passed back unchanged, so callers must handle null.
     */
    override fun invoke(text: String): Int? = viewModel.stressIndexFor(text)
}
