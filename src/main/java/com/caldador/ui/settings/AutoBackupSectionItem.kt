/*
 * Renders the auto-backup card of the settings list: an enable switch, a folder picker, an
 * interval slider, a run-now button, a status message and zip backup and restore buttons. Every
 * control reads the current values from the settings State and sends changes to the view model or
 * to one of three activity result launchers. Reading the State values during composition makes the
 * card recompose when settings or the backup message change. Results from the launchers arrive in
 * the callbacks they were registered with, not in this class.
 */
package com.caldador.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.domain.model.UserSettings
import com.caldador.ui.components.SettingsSectionCard
import com.caldador.ui.theme.NotesExtraColors
import kotlin.math.roundToInt

internal class AutoBackupSectionItem(
    private val viewModel: SettingsViewModel,
    private val notesColors: NotesExtraColors,
    private val folderLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val backupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val settings: State<UserSettings>,
    private val backupMessage: State<String?>,
) {
    /**
     * Being an operator, an instance can be called like a function from inside a lazy list item.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SettingsSectionCard(title = stringResource(R.string.auto_backup_section)) {
            SwitchRow(
                label = stringResource(R.string.auto_backup_enable),
                checked = settings.value.autoBackupEnabled,
                onChecked = { viewModel.setAutoBackupEnabled(it) },
            )
            Text(
                text = stringResource(R.string.auto_backup_hint),
                color = notesColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            // Passes null as the launcher input, so the folder picker opens with no initial
            // location.
            Button(
                onClick = { folderLauncher.launch(null) },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            ) { Text(stringResource(R.string.auto_backup_folder_pick)) }
            // A blank folder URI is shown as the internal-storage label. Any other value is shown
            // as the raw URI string.
            Text(
                text = if (settings.value.autoBackupFolderUri.isBlank())
                    stringResource(R.string.auto_backup_folder_internal)
                else settings.value.autoBackupFolderUri,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            Text(
                stringResource(R.string.auto_backup_interval, settings.value.autoBackupIntervalHours),
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            // A range of 6 to 168 with 26 steps gives 28 stops spaced (168 − 6) / 27 = 6 hours
            // apart: 6, 12, …, 168. Each drag change is rounded to a whole number of hours before
            // it reaches the view model.
            Slider(
                value = settings.value.autoBackupIntervalHours.toFloat(),
                onValueChange = { viewModel.setAutoBackupIntervalHours(it.roundToInt()) },
                valueRange = 6f..168f,
                steps = 26,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            Button(
                onClick = { viewModel.runAutoBackupNow() },
                modifier = Modifier.padding(horizontal = 16.dp),
            ) { Text(stringResource(R.string.auto_backup_now)) }
            // Nothing is drawn while there is no message.
            backupMessage.value?.let { message ->
                Text(message, modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.primary)
            }
            // The file name is passed to the launcher as its input.
            Button(onClick = { backupLauncher.launch("caldador_backup.zip") }, modifier = Modifier.padding(16.dp)) { Text(stringResource(R.string.backup_zip)) }
            // Only the zip MIME type is offered to the document picker.
            Button(
                onClick = { restoreLauncher.launch(arrayOf("application/zip")) },
                modifier = Modifier.padding(horizontal = 16.dp),
            ) { Text(stringResource(R.string.restore_zip)) }
        }
    }
}
