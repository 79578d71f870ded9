/*
 * Looks up Russian word definitions from a bundled tab-separated asset that is read into memory
 * once, on first use. Each lookup normalizes the word with RhymeMatcher, then tries the exact key
 * and two looser forms. Other languages get no definition.
 */
package com.caldador.data.rhyme

import android.content.Context
import com.caldador.domain.model.RhymeLanguage
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefinitionDictionary @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Kotlin's default lazy is synchronized, so the asset is parsed once, on whichever thread
     * first makes a Russian lookup, and the map is reused after that.
     */
    private val index: Map<String, String> by lazy { loadIndex() }

    fun definitionFor(rawWord: String, language: RhymeLanguage): String? {
        // Returning here for other languages means the asset is never opened unless a Russian
        // lookup happens.
        if (language != RhymeLanguage.RU) return null
        val normalized = RhymeMatcher.normalizeWord(rawWord)
        if (normalized.length < 1) return null
        // Fall back to the word without trailing digits, then to the part before a hyphen.
        return index[normalized]
            ?: index[normalized.dropLastWhile { it.isDigit() }]
            ?: index[normalized.substringBefore('-')]
    }

    private fun loadIndex(): Map<String, String> {
        val map = HashMap<String, String>(36_000)
        context.assets.open("definitions_ru.txt").bufferedReader().useLines { lines ->
            lines.forEach { line ->
                val tab = line.indexOf('\t')
                // Skips lines with no tab, and lines whose tab is the first character, which would
                // give an empty key.
                if (tab <= 0) return@forEach
                val word = line.substring(0, tab).trim().lowercase()
                if (word.isEmpty() || word.startsWith("-")) return@forEach
                val def = line.substring(tab + 1).trim()
                // Definitions shorter than four characters are dropped. When a word repeats, the
                // later line overwrites the earlier one.
                if (def.length >= 4) {
                    map[word] = def
                }
            }
        }
        return map
    }
}
