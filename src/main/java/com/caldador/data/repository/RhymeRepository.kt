/*
 * Turns surrounding text into a set of distinct words and passes it, with the target word and
 * config, to RhymeMatcher, which builds the result.
 */
package com.caldador.data.repository

import com.caldador.data.rhyme.RhymeMatcher
import com.caldador.domain.model.RhymeMatchGroup
import com.caldador.domain.model.RhymeSearchConfig
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RhymeRepository @Inject constructor(
    private val matcher: RhymeMatcher,
) {
    fun findRhymes(
        word: String,
        config: RhymeSearchConfig,
        textContext: String = "",
    ): RhymeMatchGroup {
        // Runs of whitespace separate words, repeated words collapse to one, and the default empty
        // textContext gives an empty set.
        val contextWords = textContext
            .split(Regex("\\s+"))
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()
        return matcher.findRhymes(
            word,
            config,
            contextWords,
        )
    }
}
