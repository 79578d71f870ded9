/*
 * Finds rhymes for a word and sorts them into exact, near, weak, assonance and pararhyme lists.
 * findRhymes normalizes the query and gathers candidates from the language index plus any
 * caller-supplied words. It scores each candidate by shared ending length, or for Russian with
 * stress on, by the suffix shared between stress-dictionary tails. It then keeps the best score
 * per word, ranks the results and caps them, and the classify helpers recompute the tails to split
 * that capped list. The companion holds the stateless string helpers.
 */
package com.caldador.data.rhyme

import com.caldador.domain.model.RhymeLanguage
import com.caldador.domain.model.RhymeMatchGroup
import com.caldador.domain.model.RhymeResult
import com.caldador.domain.model.RhymeSearchConfig

/**
 * maxResults limits the ranked list before classification, so every category is drawn from at most
 * that many words.
 */
class RhymeMatcher(
    private val dictionary: RhymeDictionary,
    private val stressDictionary: StressDictionary,
    private val maxResults: Int = 80
) {
    fun findRhymes(
        rawWord: String,
        config: RhymeSearchConfig,
        extraWords: Set<String> = emptySet()
    ): RhymeMatchGroup {
        val language = config.language
        val normalizedWord = normalizeWord(rawWord)
        // The clamp turns a configured 1 into 2 and 7 into 5; the classify helpers repeat this
        // clamp so their tails match the ones computed here.
        val minEnding = config.minEnding.coerceIn(2, 5)

        // A query shorter than the ending cannot match anything, so all groups come back empty but
        // the raw query is kept.
        if (normalizedWord.length < minEnding) {
            return RhymeMatchGroup(
                query = rawWord,
                language = language,
                exact = emptyList(),
                near = emptyList(),
                weak = emptyList(),
                assonance = emptyList(),
                pararhyme = emptyList()
            )
        }

        // Without stress, the tail is just the last minEnding letters, e.g. "красота" with
        // minEnding 3 gives "ота".
        val queryTail = if (config.useStress && language == RhymeLanguage.RU) {
            stressDictionary.stressedTail(normalizedWord)
        } else {
            normalizedWord.takeLast(minEnding.coerceAtMost(normalizedWord.length))
        }

        val index = dictionary.indexFor(language)
        // The set removes duplicates between index hits and extra words; extra words are
        // normalized first, and any shorter than minEnding are dropped.
        val candidates = buildSet {
            addAll(index.candidatesFor(normalizedWord, minEnding))
            addAll(extraWords.map { normalizeWord(it) }.filter { it.length >= minEnding })
        }

        // The collected results are grouped by word keeping the highest matchLength, sorted by
        // matchLength descending then alphabetically, and cut to maxResults.
        val results = buildList {
            for (candidate in candidates) {
                if (candidate.equals(normalizedWord, ignoreCase = true)) continue

                val candidateTail = if (config.useStress && language == RhymeLanguage.RU) {
                    stressDictionary.stressedTail(candidate)
                } else {
                    candidate.takeLast(minEnding.coerceAtMost(candidate.length))
                }

                val charMatch = longestCommonEnding(normalizedWord, candidate)
                val stressTailMatch = if (config.useStress && language == RhymeLanguage.RU) {
                    commonSuffixLength(queryTail, candidateTail)
                } else 0
                // Taking the larger score lets a stressed-tail match rescue words whose spelled
                // endings differ.
                val matchLength = maxOf(charMatch, stressTailMatch)
                if (matchLength < minEnding) continue

                val isExact = isExactRhyme(
                    normalized = normalizedWord,
                    queryTail = queryTail,
                    candidateTail = candidateTail,
                    charMatch = charMatch,
                    useStress = config.useStress && language == RhymeLanguage.RU
                )

                // An exact stress match counts the whole query tail; the clamp to 1..word length
                // keeps takeLast valid when a dictionary tail is longer than the word.
                val exactLength = if (isExact) {
                    if (config.useStress && language == RhymeLanguage.RU) queryTail.length else charMatch
                } else {
                    matchLength
                }.coerceIn(1, normalizedWord.length)

                val ending = normalizedWord.takeLast(exactLength)

                add(
                    RhymeResult(
                        word = candidate,
                        ending = ending,
                        matchLength = matchLength,
                        isExact = isExact
                    )
                )
            }
        }
            .groupBy { it.word }
            .map { (_, grouped) -> grouped.maxBy(RhymeResult::matchLength) }
            .sortedWith(
                compareByDescending<RhymeResult> { it.matchLength }
                    .thenBy { it.word }
            )
            .take(maxResults)

        val exact = results.filter(RhymeResult::isExact)
        val approximate = results.filterNot(RhymeResult::isExact)
        // Weak results are a subset of near: non-exact matches that share exactly the minimum
        // ending and nothing more.
        val weak = classifyWeak(results, minEnding)
        val assonance = classifyAssonance(normalizedWord, results, queryTail, config)
        val pararhyme = classifyPararhyme(normalizedWord, results, queryTail, config)

        return RhymeMatchGroup(
            query = rawWord,
            language = language,
            exact = exact,
            near = approximate,
            weak = weak,
            assonance = assonance,
            pararhyme = pararhyme
        )
    }

    private fun classifyWeak(results: List<RhymeResult>, minEnding: Int): List<RhymeResult> =
        results.filter { !it.isExact && it.matchLength == minEnding }

    private fun classifyAssonance(
        normalized: String,
        results: List<RhymeResult>,
        queryTail: String,
        config: RhymeSearchConfig
    ): List<RhymeResult> {
        // With no vowel in the query tail there is nothing to compare, so assonance is empty.
        val queryVowel = stressedVowel(queryTail) ?: return emptyList()
        return results.filter { result ->
            val tail = if (config.useStress && config.language == RhymeLanguage.RU) {
                stressDictionary.stressedTail(result.word)
            } else {
                result.word.takeLast(config.minEnding.coerceIn(2, 5).coerceAtMost(result.word.length))
            }
            val candidateVowel = stressedVowel(tail)
            // Exact rhymes are excluded so assonance lists only vowel-only echoes.
            candidateVowel != null && candidateVowel == queryVowel && !result.isExact && result.word != normalized
        }.distinctBy { it.word }
    }

    private fun classifyPararhyme(
        normalized: String,
        results: List<RhymeResult>,
        queryTail: String,
        config: RhymeSearchConfig
    ): List<RhymeResult> {
        val queryFrame = consonantFrame(queryTail)
        // A frame under two consonants is too thin to count, e.g. tail "ота" gives frame "т" and
        // no pararhymes.
        if (queryFrame.length < 2) return emptyList()
        return results.filter { result ->
            val tail = if (config.useStress && config.language == RhymeLanguage.RU) {
                stressDictionary.stressedTail(result.word)
            } else {
                result.word.takeLast(config.minEnding.coerceIn(2, 5).coerceAtMost(result.word.length))
            }
            // Same consonants in order but a different first vowel, e.g. "мал" against "мол".
            consonantFrame(tail) == queryFrame &&
                stressedVowel(tail) != stressedVowel(queryTail) &&
                result.word != normalized
        }.distinctBy { it.word }
    }

    /**
     * The first of these vowels in the tail is treated as the stressed one; a tail with none of
     * them gives null.
     */
    private fun stressedVowel(tail: String): Char? = tail.firstOrNull { it in VOWELS }

    private fun consonantFrame(s: String): String =
        s.lowercase().filter { it.isLetter() && it !in VOWELS }

    companion object {
        private val VOWELS = setOf('а', 'е', 'ё', 'и', 'о', 'у', 'ы', 'э', 'ю', 'я')

        /**
         * Example without stress: query "дома" with tail "ома" and candidate "сома" have charMatch
         * 3 ≥ 3, and both end in "ома", so the result is true. An empty tail is never exact.
         */
        internal fun isExactRhyme(
            normalized: String,
            queryTail: String,
            candidateTail: String,
            charMatch: Int,
            useStress: Boolean
        ): Boolean {
            if (queryTail.isEmpty()) return false
            return if (useStress) {
                queryTail == candidateTail
            } else {
                charMatch >= queryTail.length &&
                    normalized.takeLast(queryTail.length) == candidateTail.takeLast(queryTail.length)
            }
        }
        /**
         * Lowercases, trims and strips everything except letters, digits and hyphens, e.g. "
         * Дом!" becomes "дом".
         */
        fun normalizeWord(raw: String): String {
            return raw
                .lowercase()
                .trim()
                .replace(Regex("[^\\p{L}\\p{N}-]"), "")
        }

        /**
         * Counts equal characters from the end until a mismatch, e.g. "кошка" and "мошка" give 4.
         */
        fun longestCommonEnding(a: String, b: String): Int {
            val limit = minOf(a.length, b.length)
            var i = 1
            while (i <= limit && a[a.length - i] == b[b.length - i]) {
                i++
            }
            return i - 1
        }

        /**
         * Same scan as longestCommonEnding, applied to the stress tails.
         */
        fun commonSuffixLength(a: String, b: String): Int {
            val limit = minOf(a.length, b.length)
            var i = 1
            while (i <= limit && a[a.length - i] == b[b.length - i]) i++
            return i - 1
        }
    }
}
