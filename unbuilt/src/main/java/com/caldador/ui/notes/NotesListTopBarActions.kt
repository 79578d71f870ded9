/*
 * Renders the notes list top bar's action icons into a row the caller supplies: a collapsible
 * search field with a search/close toggle, a sort button with its dropdown, an import button and a
 * settings button. The caller owns every state object passed in. The click handlers here write the
 * search-expanded and sort-menu flags, and the next recomposition reads them back to decide what
 * is drawn. The sort controls are left out while the trash section is shown.
 */
package com.caldador.ui.notes

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.caldador.domain.model.NotesListSection
import com.caldador.ui.theme.NotesExtraColors

/** Search + sort / import / settings actions for notes list */
internal class NotesListTopBarActions(
    private val viewModel: NotesListViewModel,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val onSettings: () -> Unit,
    private val searchExpanded: MutableState<Boolean>,
    private val searchFocus: FocusRequester,
    private val notesColors: NotesExtraColors,
    private val uiState: State<NotesListUiState>,
    private val sortMenu: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {

    /**
     * The row scope arrives as a parameter because the class implements a RowScope-receiver
     * function type, so callers must hand over their own scope to place these icons in their row.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The field animates in and out with the same flag that picks the toggle icon below, so
        // the field and the icon always agree on whether search is open.
        rowScope.AnimatedVisibility(
            visible = searchExpanded.value,
            enter = expandHorizontally() + fadeIn(),
            exit = shrinkHorizontally() + fadeOut(),
        ) {
            SearchField(viewModel, searchFocus, notesColors, uiState)
        }
        // Closing search clears the query before collapsing, so a hidden field never leaves the
        // list filtered.
        if (searchExpanded.value) {
            IconButton(
                onClick = {
                    viewModel.setQuery("")
                    searchExpanded.value = false
                },
            ) {
                Icon(Icons.Default.Close, contentDescription = null)
            }
        } else {
            IconButton(onClick = { searchExpanded.value = true }) {
                Icon(Icons.Default.Search, contentDescription = null)
            }
        }
        // The section is read from the current UI state on every recomposition, so both the sort
        // button and its menu disappear as soon as the trash section is shown.
        if (uiState.value.section !is NotesListSection.Trash) {
            IconButton(onClick = { sortMenu.value = true }) {
                Icon(Icons.Default.Sort, contentDescription = null)
            }
            DropdownMenu(expanded = sortMenu.value, onDismissRequest = { sortMenu.value = false }) {
                SortMenuContent(viewModel, sortMenu)
            }
        }
        // The picker is asked only for plain-text documents, and the chosen Uri, or null, goes to
        // whatever result callback was registered with this launcher.
        IconButton(onClick = { importLauncher.launch(arrayOf("text/plain")) }) {
            Icon(Icons.Default.FileOpen, contentDescription = null)
        }
        IconButton(onClick = onSettings) {
            Icon(Icons.Default.Settings, contentDescription = null)
        }
    }
}
