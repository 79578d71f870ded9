/*
 * Picks the rhyme language by comparing Cyrillic and ASCII Latin letter counts.
 */
package com.caldador.util

import com.caldador.domain.model.RhymeLanguage

object TextLanguageDetector {
    private val cyrillicRegex = Regex("[\\p{IsCyrillic}]")
    private val latinRegex = Regex("[A-Za-z]")

    fun detectRhymeLanguage(text: String): RhymeLanguage {
        val cyrillic = cyrillicRegex.findAll(text).count()
        val latin = latinRegex.findAll(text).count()
        // Text with neither script, or a tie such as "ab вг", defaults to RU; only a strict Latin
        // majority gives EN.
        return when {
            latin == 0 && cyrillic == 0 -> RhymeLanguage.RU
            latin > cyrillic -> RhymeLanguage.EN
            cyrillic > latin -> RhymeLanguage.RU
            else -> RhymeLanguage.RU
        }
    }
}
