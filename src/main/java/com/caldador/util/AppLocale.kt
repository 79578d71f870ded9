/*
 * Switches the app's locale at runtime by handing the language's tag to AppCompat's per-app locale
 * setting.
 */
package com.caldador.util

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.caldador.domain.model.AppLanguage

object AppLocale {
    fun apply(language: AppLanguage) {
        val locales = LocaleListCompat.forLanguageTags(language.localeTag)
        AppCompatDelegate.setApplicationLocales(locales)
    }
}
