/*
 * Bundles one query's rhyme results by tier, and weak, assonance and pararhyme default to empty
 * lists.
 */
package com.caldador.domain.model

data class RhymeMatchGroup(
    val query: String,
    val language: RhymeLanguage,
    val exact: List<RhymeResult>,
    val near: List<RhymeResult>,
    val weak: List<RhymeResult> = emptyList(),
    val assonance: List<RhymeResult> = emptyList(),
    val pararhyme: List<RhymeResult> = emptyList(),
)
