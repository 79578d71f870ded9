/*
 * Wraps NotesListViewModel.selectSection as a plain function object, forwarding each chosen
 * section unchanged.
 */
package com.caldador.ui.notes

import com.caldador.domain.model.NotesListSection

private class SelectSectionFunction(
    private val viewModel: NotesListViewModel,
) : (NotesListSection) -> Unit {
    override fun invoke(section: NotesListSection) {
        viewModel.selectSection(section)
    }
}
