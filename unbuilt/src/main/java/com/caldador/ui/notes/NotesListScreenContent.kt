/*
 * Builds the notes list top bar by filling the shared top bar with the screen title, the page
 * background color, a drawer navigation icon and the action row. The class only forwards its
 * collaborators. The coroutine scope and drawer state go to the navigation icon. The view model,
 * import launcher, settings callback, and the search and sort state go unchanged into a
 * NotesListTopBarActions created inside the actions slot.
 */
package com.caldador.ui.notes

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.caldador.ui.components.CaldaDorTopBar
import com.caldador.ui.theme.NotesExtraColors
import kotlinx.coroutines.CoroutineScope

/** Top bar for notes list, including search field and overflow actions */
internal class NotesListScreenContent(
    private val screenTitle: String,
    private val notesColors: NotesExtraColors,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val viewModel: NotesListViewModel,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val onSettings: () -> Unit,
    private val searchExpanded: MutableState<Boolean>,
    private val searchFocus: FocusRequester,
    private val uiState: State<NotesListUiState>,
    private val sortMenu: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The actions lambda runs with the top bar's RowScope as its receiver, and that scope is
        // passed on as this so the action icons lay out inside the bar's row.
        CaldaDorTopBar(
            title = screenTitle,
            containerColor = notesColors.pageBackground,
            navigationIcon = {
                NavigationIcon(scope, drawerState)
            },
            actions = {
                NotesListTopBarActions(
                    viewModel,
                    importLauncher,
                    onSettings,
                    searchExpanded,
                    searchFocus,
                    notesColors,
                    uiState,
                    sortMenu,
                ).invoke(this)
            },
        )
    }
}
