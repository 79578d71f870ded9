/*
 * Supplies the two sort-order entries of a dropdown menu. Each entry first closes the menu by
 * clearing the caller's shared flag, then applies its order through the view model. Because the
 * flag is a MutableState, setting it to false recomposes whatever reads it.
 */
package com.caldador.ui.notes

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.domain.model.NotesSortOrder

internal class NotesListScreenSortMenu(
    private val viewModel: NotesListViewModel,
    private val sortMenu: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Selects UPDATED_DESC under the recent-sort label.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.sort_by_updated)) },
            onClick = {
                sortMenu.value = false
                viewModel.setSortOrder(NotesSortOrder.UPDATED_DESC)
            },
        )
        // Selects TITLE_ASC under the title-sort label.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.sort_by_title)) },
            onClick = {
                sortMenu.value = false
                viewModel.setSortOrder(NotesSortOrder.TITLE_ASC)
            },
        )
    }
}
