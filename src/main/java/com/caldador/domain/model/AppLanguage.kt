/*
 * Maps language codes to locale tags; fromCode returns RU for null or unknown codes.
 */
package com.caldador.domain.model

/**
 * Supported UI languages.
 */
enum class AppLanguage(val code: String, val localeTag: String) {
    RU("ru", "ru"),
    EN("en", "en");

    companion object {
        fun fromCode(code: String?): AppLanguage =
            entries.firstOrNull { it.code == code } ?: RU
    }
}
