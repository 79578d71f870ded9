package com.caldador.data.rhyme

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Словарь ударений из assets: строки вида «слово|индекс ударной буквы».
 */
@Singleton
class StressDictionary @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Loaded lazily on first lookup and kept for the singleton's lifetime; no locking, so
     * concurrent first calls may each read the asset.
     */
    private var cache: Map<String, Int>? = null

    fun stressedTail(word: String): String {
        val w = word.lowercase()
        val stress = stressIndex(w) ?: run {
            val vowels = "аеиоуыэюя".toSet()
            // Without a dictionary entry, falls back to ё, which is always stressed, else to the
            // last vowel; a word with no vowels yields its last two characters.
            w.indexOf('ё').takeIf { it >= 0 }
                ?: w.indexOfLast { it in vowels }.takeIf { it >= 0 } ?: return w.takeLast(2)
        }
        return w.substring(stress)
    }

    fun stressIndex(word: String): Int? {
        // Keys are stored lowercased after trimming, so lookups match whatever case the file uses.
        val map = cache ?: load().also { cache = it }
        return map[word.lowercase()]
    }

    private fun load(): Map<String, Int> {
        return context.assets.open("stress_words_ru.txt").bufferedReader().useLines { lines ->
            lines.mapNotNull { line ->
                val parts = line.split('|')
                // Lines without exactly one separator, with a non-numeric index, or with an empty
                // word are skipped; a repeated word keeps its last index.
                if (parts.size != 2) return@mapNotNull null
                val w = parts[0].trim().lowercase()
                val ix = parts[1].trim().toIntOrNull() ?: return@mapNotNull null
                if (w.isEmpty()) null else w to ix
            }.toMap()
        }
    }
}
