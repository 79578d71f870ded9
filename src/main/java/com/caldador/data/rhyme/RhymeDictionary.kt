/*
 * Loads a language's word list from an app asset and builds a RhymeIndex over it, caching both per
 * RhymeLanguage; indexFor goes through wordsFor, so each asset is read once and then reused.
 */
package com.caldador.data.rhyme

import android.content.Context
import com.caldador.domain.model.RhymeLanguage
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RhymeDictionary @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val wordCache = mutableMapOf<RhymeLanguage, Set<String>>()
    private val indexCache = mutableMapOf<RhymeLanguage, RhymeIndex>()

    fun indexFor(language: RhymeLanguage): RhymeIndex =
        indexCache.getOrPut(language) { RhymeIndex(wordsFor(language)) }

    fun wordsFor(language: RhymeLanguage): Set<String> = wordCache.getOrPut(language) {
        when (language) {
            RhymeLanguage.RU -> loadAsset("rhyme_words_ru.txt")
            RhymeLanguage.EN -> loadAsset("rhyme_words_en.txt")
        }
    }

    /**
     * Lines are trimmed and lowercased, then kept only if they are 2 to 28 characters long, made
     * of letters and hyphens, and don't start with a hyphen: "-ing" and "x" drop out, and
     * duplicates merge in the set.
     */
    private fun loadAsset(fileName: String): Set<String> =
        context.assets.open(fileName).bufferedReader().useLines { lines ->
            lines.map { it.trim().lowercase() }
                .filter { w ->
                    w.isNotBlank() && w.length in 2..28 && w[0] != '-' && w.all { it.isLetter() || it == '-' }
                }
                .toSet()
        }
}
