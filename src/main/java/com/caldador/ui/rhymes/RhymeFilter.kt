/*
 * Declares five rhyme kinds; entries and ordinals follow this order.
 */
package com.caldador.ui.rhymes

internal enum class RhymeFilter { EXACT, NEAR, WEAK, ASSONANCE, PARARHYME }
