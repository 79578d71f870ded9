/*
 * Passes each emitted UserSettings to the view model: it stores the value as the latest settings,
 * then reconfigures auto-save.
 */
package com.caldador.ui.editor

import com.caldador.domain.model.UserSettings

import kotlinx.coroutines.flow.FlowCollector

/** Bridges user settings into an [EditorViewModel] instance. */
internal class EditorViewModelSettingsCollector(
    private val model: EditorViewModel
) : FlowCollector<UserSettings> {
    override suspend fun emit(value: UserSettings) {
        model.latestSettings = value
        // The interval is passed on in minutes, not converted.
        model.autoSave.updateConfig(value.autoSaveEnabled, value.autoSaveIntervalMinutes)
    }
}
