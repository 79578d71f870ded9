/*
 * Delays saves. Each schedule call cancels the pending timer and starts a new one that runs onSave
 * after the interval. flush saves at once and drops any pending timer.
 */
package com.caldador.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoSaveController(
    private val scope: CoroutineScope,
    private val onSave: suspend () -> Unit
) {
    private var job: Job? = null
    private var enabled = true
    private var intervalMs = 5L * 60L * 1000L

    fun updateConfig(enabled: Boolean, intervalMinutes: Int) {
        this.enabled = enabled
        // Clamped to 3 to 15 minutes. For example, 20 becomes 15 × 60 × 1000 = 900000 ms.
        intervalMs = intervalMinutes.coerceIn(3, 15) * 60L * 1000L
        if (!enabled) {
            job?.cancel()
            job = null
        }
    }

    fun schedule() {
        if (!enabled) return
        job?.cancel()
        job = scope.launch {
            delay(intervalMs)
            onSave()
        }
    }

    suspend fun flush() {
        job?.cancel()
        job = null
        onSave()
    }
}
