/*
 * Renders a switch that reads the splitListEditorThemes flag from the shared settings and sends
 * each toggle to the view model.
 */
package com.caldador.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.domain.model.UserSettings

internal class SplitThemesRowItem(
    private val viewModel: SettingsViewModel,
    private val settings: State<UserSettings>
) {
    @Composable
    fun LazyItemScope.Content() {
        SwitchRow(
            label = stringResource(R.string.split_themes),
            checked = settings.value.splitListEditorThemes,
            onChecked = { viewModel.setSplitThemes(it) }
        )
    }
}
