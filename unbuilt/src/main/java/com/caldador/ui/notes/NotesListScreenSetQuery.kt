/*
 * Wraps the view model's query setter as a plain String-to-Unit function so it can be passed
 * wherever a text-change callback is expected.
 */
package com.caldador.ui.notes

internal class NotesListScreenSetQuery(
    private val viewModel: NotesListViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) = viewModel.setQuery(query)
}
