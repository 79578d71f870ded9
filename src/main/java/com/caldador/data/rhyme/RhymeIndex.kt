/*
 * Files each word under its last 2 to 5 letters, and candidatesFor unions the buckets matching a
 * query's endings, listing words that share at least minEnding letters before those sharing fewer.
 */
package com.caldador.data.rhyme

/**
 * Индекс рифм по последним 2..5 буквам.
 */
class RhymeIndex(words: Collection<String>) {
    private val byEnding2 = HashMap<String, MutableList<String>>()
    private val byEnding3 = HashMap<String, MutableList<String>>()
    private val byEnding4 = HashMap<String, MutableList<String>>()
    private val byEnding5 = HashMap<String, MutableList<String>>()

    /**
     * A word of length n lands in min(n, 5) - 1 maps: "cat" goes under "at" and "cat".
     */
    init {
        for (w in words) {
            if (w.length < 2) continue
            add(byEnding2, w.takeLast(2), w)
            if (w.length >= 3) add(byEnding3, w.takeLast(3), w)
            if (w.length >= 4) add(byEnding4, w.takeLast(4), w)
            if (w.length >= 5) add(byEnding5, w.takeLast(5), w)
        }
    }

    /**
     * With minEnding 3, "night" yields words ending "ght" first, then those ending only in "ht";
     * longer buckets add nothing new because their words already matched, and minEnding is clamped
     * to 2..5.
     */
    fun candidatesFor(normalized: String, minEnding: Int = 2): Set<String> {
        if (normalized.length < 2) return emptySet()
        val minN = minEnding.coerceIn(2, 5)
        val out = LinkedHashSet<String>(512)

        // Сначала окончания не короче minN, затем более короткие.
        if (minN <= 2) byEnding2[normalized.takeLast(2)]?.let { out.addAll(it) }
        if (minN <= 3 && normalized.length >= 3) byEnding3[normalized.takeLast(3)]?.let { out.addAll(it) }
        if (minN <= 4 && normalized.length >= 4) byEnding4[normalized.takeLast(4)]?.let { out.addAll(it) }
        if (minN <= 5 && normalized.length >= 5) byEnding5[normalized.takeLast(5)]?.let { out.addAll(it) }

        if (minN > 2) byEnding2[normalized.takeLast(2)]?.let { out.addAll(it) }
        if (minN > 3 && normalized.length >= 3) byEnding3[normalized.takeLast(3)]?.let { out.addAll(it) }
        if (minN > 4 && normalized.length >= 4) byEnding4[normalized.takeLast(4)]?.let { out.addAll(it) }

        return out
    }

    private fun add(map: HashMap<String, MutableList<String>>, key: String, word: String) {
        map.getOrPut(key) { ArrayList(32) }.add(word)
    }
}
