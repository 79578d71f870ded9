/*
 * Holds a drawer state and suspends while it animates to closed, so it must be called from a
 * coroutine.
 */
package com.caldador.ui.notes

import androidx.compose.material3.DrawerState

/** Closes the [NotesListScreen] drawer. */
internal class NotesListScreenCloseDrawer(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke() {
        drawerState.close()
    }
}
