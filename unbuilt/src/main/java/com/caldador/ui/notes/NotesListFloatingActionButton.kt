/*
 * Shows the floating button that creates a new note, and draws nothing at all while the trash
 * section is selected.
 */
package com.caldador.ui.notes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.caldador.domain.model.NotesListSection

/** Create-note button, hidden in the trash section */
internal class NotesListFloatingActionButton(
    private val viewModel: NotesListViewModel,
    private val onOpenNote: (Long) -> Unit,
    private val uiState: State<NotesListUiState>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The section is checked against the current UI state on each recomposition, so switching
        // to trash removes the button.
        if (uiState.value.section !is NotesListSection.Trash) {
            // Creation is delegated to the view model, which receives the open callback together
            // with the request.
            FloatingActionButton(
                onClick = { viewModel.createNote(onOpenNote) },
                containerColor = MaterialTheme.colorScheme.primary,
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
    }
}
