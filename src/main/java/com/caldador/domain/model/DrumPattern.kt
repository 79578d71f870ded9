package com.caldador.domain.model

/**
 * Паттерн drum-машины. Хранит hits как Set<stepIndex> на канал.
 *
 * [steps] переменное 8..64 — сколько шагов в одной петле. Hits с шагом >=
 * steps просто игнорируются (не удаляются).
 */
data class DrumPattern(
    val stepCount: Int = DEFAULT_STEP_COUNT,
    val hits: Map<DrumPad, Set<Int>> = emptyMap(),
) {
    /**
     * Raw stepCount may be out of range; e.g. 100 reads as 64 and 3 as 8.
     */
    val steps: Int get() = stepCount.coerceIn(MIN_STEPS, MAX_STEPS)

    fun isOn(pad: DrumPad, step: Int): Boolean {
        if (step !in 0 until steps) return false
        return hits[pad]?.contains(step) == true
    }

    /** Переключает hit в (pad, step). Пустые множества удаляются из map. */
    fun toggle(pad: DrumPad, step: Int): DrumPattern {
        // Steps outside the current loop are ignored, so hits beyond it stay untouched.
        if (step !in 0 until steps) return this
        val current = hits[pad] ?: emptySet()
        val next = if (step in current) current - step else current + step
        // Removing the last hit drops the pad key, keeping the map free of empty sets.
        val newHits = if (next.isEmpty()) hits - pad else hits + (pad to next)
        return copy(hits = newHits)
    }

    /** True если в паттерне вообще нет hits. */
    val isEmpty: Boolean get() = hits.values.all { it.isEmpty() }

    companion object {
        const val MIN_STEPS = 8
        const val MAX_STEPS = 64
        const val DEFAULT_STEP_COUNT = 32
        /** Шаг изменения [stepCount]. */
        const val STEP_COUNT_DELTA = 1

        val EMPTY = DrumPattern()
    }
}
