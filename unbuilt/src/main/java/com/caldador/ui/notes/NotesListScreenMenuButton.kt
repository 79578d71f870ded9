/*
 * Draws a menu icon button that opens the drawer when tapped. The click handler cannot suspend, so
 * it launches a coroutine in the supplied scope and runs the suspending opener there. The drawer
 * state it receives is the one the opener animates.
 */
package com.caldador.ui.notes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Menu button that opens the [NotesListScreen] drawer. */
internal class NotesListScreenMenuButton(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    fun Content() {
        // Each tap builds a new opener around the same drawer state, so no per-click state is kept
        // between taps.
        IconButton(
            onClick = {
                scope.launch { NotesListScreenOpenDrawer(drawerState).invoke() }
            },
            content = { Icon(imageVector = Icons.Filled.Menu, contentDescription = null) },
        )
    }
}
