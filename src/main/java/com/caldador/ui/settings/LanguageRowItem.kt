/*
 * Renders the app language entry, showing the current language's name; a click only stores
 * APP_LANGUAGE in the shared activePicker state and does not change the language itself.
 */
package com.caldador.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.domain.model.AppLanguage
import com.caldador.domain.model.UserSettings

internal class LanguageRowItem(
    private val settings: State<UserSettings>,
    private val activePicker: MutableState<SettingsPicker?>
) {
    @Composable
    fun LazyItemScope.Content() {
        // The when has no else branch, so adding an AppLanguage value will not compile until it
        // gets a title here.
        val langTitle = when (settings.value.appLanguage) {
            AppLanguage.RU -> stringResource(R.string.app_language_ru)
            AppLanguage.EN -> stringResource(R.string.app_language_en)
        }
        PickerEntryRow(
            title = langTitle,
            subtitle = stringResource(R.string.font_picker_open),
            onClick = { activePicker.value = SettingsPicker.APP_LANGUAGE }
        ) {
            // A null description makes the icon decorative for accessibility, since the title text
            // carries the meaning.
            Icon(Icons.Filled.Language, contentDescription = null)
        }
    }
}
