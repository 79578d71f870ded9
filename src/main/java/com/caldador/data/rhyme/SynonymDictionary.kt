/*
 * Gives Russian synonyms for a word from a bundled asset, parsed lazily into a map from headword
 * to an ordered, de-duplicated list. Each asset line is a headword, a tab and pipe-separated
 * synonyms. Both sides pass the same token check before they are stored.
 */
package com.caldador.data.rhyme

import android.content.Context
import com.caldador.domain.model.RhymeLanguage
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SynonymDictionary @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Filled on the first Russian lookup. Kotlin's default lazy ensures the asset is read only
     * once.
     */
    private val index: Map<String, List<String>> by lazy { loadIndex() }

    fun synonymsFor(rawWord: String, language: RhymeLanguage, max: Int = 40): List<String> {
        if (language != RhymeLanguage.RU) return emptyList()
        val normalized = RhymeMatcher.normalizeWord(rawWord)
        // Words shorter than two characters could never match, because isValidToken rejects keys
        // below that length.
        if (normalized.length < 2) return emptyList()
        // A missing word gives an empty list. The result drops the word itself and is capped at
        // max entries, so max = 40 returns at most 40 synonyms.
        return (index[normalized] ?: emptyList())
            .filter { it != normalized }
            .distinct()
            .take(max)
    }

    private fun loadIndex(): Map<String, List<String>> {
        val map = HashMap<String, MutableList<String>>(24_000)
        context.assets.open("synonyms_ru.txt").bufferedReader().useLines { lines ->
            lines.forEach { line ->
                val tab = line.indexOf('\t')
                if (tab <= 0) return@forEach
                val word = line.substring(0, tab).trim().lowercase()
                if (!isValidToken(word)) return@forEach
                val synonyms = line.substring(tab + 1)
                    .split('|')
                    .map { it.trim().lowercase() }
                    .filter { isValidToken(it) && it != word }
                if (synonyms.isEmpty()) return@forEach
                // Lines that repeat a headword add to its existing list. Only synonyms not yet
                // present are appended, so first-seen order is kept.
                map.getOrPut(word) { ArrayList(synonyms.size) }
                    .apply {
                        synonyms.forEach { syn ->
                            if (!contains(syn)) add(syn)
                        }
                    }
            }
        }
        return map
    }

    private fun isValidToken(word: String): Boolean {
        // A token must be 2 to 28 characters long, must not start with a hyphen, and may contain
        // only lowercase а to я, ё or a hyphen. For example, "по-русски" passes, while "abc" and
        // "-то" fail.
        if (word.length !in 2..28 || word.startsWith("-")) return false
        return word.all { ch -> ch in 'а'..'я' || ch == 'ё' || ch == '-' }
    }
}
