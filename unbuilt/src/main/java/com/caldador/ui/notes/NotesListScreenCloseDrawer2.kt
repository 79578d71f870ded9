/*
 * Behaves exactly like NotesListScreenCloseDrawer: it suspends while the held drawer state
 * animates to closed.
 */
package com.caldador.ui.notes

import androidx.compose.material3.DrawerState

internal class NotesListScreenCloseDrawer2(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke() {
        drawerState.close()
    }
}
