/*
 * Adapts closing a DrawerState into a suspend CoroutineScope lambda that suspends until
 * DrawerState.close returns.
 */
package com.caldador.ui.notes

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

private class CloseDrawerAction(
    private val drawerState: DrawerState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
