/*
 * Rhyme languages keyed by code, and fromCode returns RU for a null or unknown code.
 */
package com.caldador.domain.model

enum class RhymeLanguage(val code: String) {
    RU("ru"),
    EN("en");

    companion object {
        fun fromCode(code: String?): RhymeLanguage =
            entries.firstOrNull { it.code == code } ?: RU
    }
}
