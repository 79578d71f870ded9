/*
 * Suspends while the held drawer state animates open, so callers must invoke it from a coroutine.
 */
package com.caldador.ui.notes

import androidx.compose.material3.DrawerState

internal class NotesListScreenOpenDrawer(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke() {
        drawerState.open()
    }
}
