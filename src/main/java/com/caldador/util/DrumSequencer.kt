/*
 * Runs a drum pattern on a background coroutine, firing each step at an absolute nanoTime deadline
 * and posting that step's pad hits and the onStep callback to the main looper. start() calls
 * stop() first, so only one loop runs at a time. The pattern and the volumes are read through
 * providers on every step, so edits are heard while it plays. stop() cancels and clears the job,
 * which turns isRunning false.
 */
package com.caldador.util

import android.os.Handler
import android.os.Looper
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * Шагает по сетке [DrumPattern], играет включённые пады через [DrumSamplePlayer].
 */
class DrumSequencer(private val player: DrumSamplePlayer) {

    private var job: Job? = null

    val isRunning: Boolean get() = job?.isActive == true

    var onStep: ((stepIndex: Int) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun start(
        scope: CoroutineScope,
        bpm: Int,
        patternProvider: () -> DrumPattern,
        volumeProvider: (DrumPad) -> Int
    ) {
        stop()
        // Tempo is clamped to 40..240 bpm, so a request of 300 plays at 240.
        val safeBpm = bpm.coerceIn(40, 240)
        job = scope.launch(Dispatchers.Default) {
            var stepIndex = 0
            // Time-anchored scheduler: each step fires at an absolute
            // nanoTime deadline, so the time spent in the loop body does
            // not accumulate as drift.
            var nextStepAtNanos = System.nanoTime()
            while (isActive) {
                val pattern = patternProvider()
                val steps = pattern.steps.coerceAtLeast(1)
                // One 4/4 bar (four beats) is split evenly into `steps` steps.
                val stepNanos = (240_000_000_000.0 / safeBpm / steps).toLong()
                val now = System.nanoTime()
                val waitNanos = nextStepAtNanos - now
                // Waits longer than ~2 ms use delay(); shorter waits spin via yield().
                if (waitNanos > 2_000_000L) {
                    delay(waitNanos / 1_000_000L)
                } else if (waitNanos > 0) {
                    while (System.nanoTime() < nextStepAtNanos && isActive) {
                        yield()
                    }
                }
                // If we are lagging behind by more than two steps, re-anchor
                // instead of bursting through the missed steps.
                if (now - nextStepAtNanos > stepNanos * 2) {
                    nextStepAtNanos = now
                }
                // Copied into a val so the posted block sees this step's index, not the value
                // advanced below before the block runs; the modulo keeps it in range when the
                // pattern has shrunk since the last step.
                val currentStep = stepIndex % steps
                mainHandler.post {
                    for (pad in DrumPad.entries) {
                        if (pattern.isOn(pad, currentStep)) {
                            player.play(pad, volumeProvider(pad))
                        }
                    }
                    onStep?.invoke(currentStep)
                }
                // Taking the index modulo the current pattern's step count keeps it in range even
                // if the pattern shrinks.
                stepIndex = (stepIndex + 1) % steps
                nextStepAtNanos += stepNanos
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
