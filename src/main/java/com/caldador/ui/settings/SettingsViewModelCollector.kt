/*
 * Lets a UserSettings flow drive backup scheduling: each emitted value passes the auto-backup flag
 * and interval to AutoBackupScheduler, using the view model's application context.
 */
package com.caldador.ui.settings

import com.caldador.domain.model.UserSettings
import com.caldador.worker.AutoBackupScheduler
import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector que aplica la configuración de backup automático con [AutoBackupScheduler.apply]. */
internal class SettingsViewModelCollector(private val viewModel: SettingsViewModel) :
    FlowCollector<UserSettings> {
    /**
     * Nothing here filters repeats, so every emitted value, changed or not, reaches apply.
     */
    override suspend fun emit(value: UserSettings) {
        AutoBackupScheduler.apply(
            viewModel.appContext,
            value.autoBackupEnabled,
            value.autoBackupIntervalHours
        )
    }
}
