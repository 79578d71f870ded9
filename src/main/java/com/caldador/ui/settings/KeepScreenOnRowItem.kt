/*
 * Renders a keep-screen-on switch whose checked state comes from the shared settings and whose
 * toggles go to the view model.
 */
package com.caldador.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.domain.model.UserSettings

internal class KeepScreenOnRowItem(
    private val viewModel: SettingsViewModel,
    private val settings: State<UserSettings>
) {
    @Composable
    fun LazyItemScope.Content() {
        SwitchRow(
            label = stringResource(R.string.keep_screen_on),
            checked = settings.value.keepScreenOn,
            onChecked = { enabled -> viewModel.setKeepScreenOn(enabled) }
        )
    }
}
