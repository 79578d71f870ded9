/*
 * Renders the notes search field, which reads its query from the shared UI state and sends every
 * edit to the view model. Typing calls setQuery, and the new text only appears once the view model
 * updates the state the field reads, so the field holds no text of its own. The focus requester
 * lets other code move focus into the field. The content is defined on an animated visibility
 * scope, so it can only be composed inside one.
 */
package com.caldador.ui.notes

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.caldador.ui.components.CaldaDorDimens
import com.caldador.ui.theme.NotesExtraColors

/** Search field of [NotesListScreen], shown inside an animated visibility scope. */
internal class NotesListScreenSearchBar(
    private val viewModel: NotesListViewModel,
    private val searchFocus: FocusRequester,
    private val notesColors: NotesExtraColors,
    private val uiState: State<NotesListUiState>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The setter adapter is remembered per view model, so it stays the same object across
        // recompositions. The field's width is kept between 160 and 240 dp.
        OutlinedTextField(
            value = uiState.value.query,
            onValueChange = remember(viewModel) { NotesListScreenSetQuery(viewModel) },
            placeholder = { NotesListScreenSearchText(notesColors).Content() },
            singleLine = true,
            shape = CaldaDorDimens.chipShape,
            colors =
            OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                unfocusedBorderColor = notesColors.divider,
                focusedContainerColor = notesColors.searchField,
                unfocusedContainerColor = notesColors.searchField,
            ),
            modifier =
            Modifier
                .widthIn(min = 160.dp, max = 240.dp)
                .padding(end = 4.dp)
                .focusRequester(searchFocus),
        )
    }
}
