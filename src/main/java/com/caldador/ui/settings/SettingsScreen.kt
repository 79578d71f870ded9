/*
 * Renders the settings page from the view model's settings and backup message flows, and sends
 * every change back through the view model's setters. The only local state is which picker sheet
 * is open and the PIN being typed. Rows set activePicker, and a when block after the Scaffold
 * shows the matching sheet, which resets it to null on dismiss. System document pickers return
 * URIs that go to the view model for backup, restore and the auto-backup folder. Three private
 * helpers draw the recurring row and header shapes.
 */
package com.caldador.ui.settings

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.caldador.R
import com.caldador.domain.model.AppColorScheme
import com.caldador.domain.model.EditorFontFamily
import com.caldador.domain.model.EditorFontSize
import com.caldador.domain.model.PaperColor
import com.caldador.domain.model.PaperPattern
import com.caldador.domain.model.VerseLabelMode
import com.caldador.ui.components.CaldaDorTopBar
import com.caldador.ui.theme.LocalNotesColors

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new value recomposes the whole screen.
    val settingsState = viewModel.settings.collectAsStateWithLifecycle()
    val settings by settingsState
    // A null message hides the status text in the backup block.
    val backupMessage = viewModel.backupMessage.collectAsStateWithLifecycle()
    // A single nullable value means at most one picker sheet can be open at a time, and null means
    // none.
    val activePickerState = remember { mutableStateOf<SettingsPicker?>(null) }
    var activePicker by activePickerState
    val notesColors = LocalNotesColors.current
    val context = LocalContext.current
    // The typed PIN stays here, apart from the stored lock PIN, until Apply PIN pushes it.
    // Plain remember does not keep it across a configuration change.
    var newPin by remember { mutableStateOf("") }

    // The callback receives null when the user cancels the folder chooser, so nothing is stored in
    // that case.
    val folderLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // The two grant flags are OR-ed into one mask so a single call persists both read and
            // write access to the tree.
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // Taking a persistable permission keeps the URI usable after the process restarts. It
            // runs before the string is saved, so the stored URI already has its grant.
            context.contentResolver.takePersistableUriPermission(uri, flags)
            viewModel.setAutoBackupFolderUri(uri.toString())
        }
    }
    // CreateDocument's launch input is the suggested file name, and the contract filters the save
    // dialog to zip files.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) viewModel.backup(context, uri)
    }
    // OpenDocument takes an array of MIME types, which the restore button passes as a one-element
    // array.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.restore(context, uri)
    }

    // The Scaffold's inner padding is applied to the LazyColumn below, so the list starts beneath
    // the top bar instead of behind it.
    Scaffold(
        topBar = {
            CaldaDorTopBar(
                title = stringResource(R.string.settings),
                containerColor = notesColors.pageBackground,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.cd_back))
                    }
                },
            )
        },
        containerColor = notesColors.pageBackground,
    ) { padding ->
        LazyColumn(
            contentPadding = PaddingValues(bottom = 32.dp),
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(notesColors.pageBackground),
        ) {
            // Each header and row is its own lazy item, so rows off screen are not composed.
            item { SectionTitle(stringResource(R.string.help_block_themes_title)) }
            item {
                // The subtitle shows the current value's display name, and a tap only records
                // which sheet to open.
                PickerEntryRow(
                    title = stringResource(R.string.color_schemes),
                    subtitle = colorSchemeDisplayName(settings.colorScheme),
                    onClick = { activePicker = SettingsPicker.COLOR_SCHEME },
                )
            }
            item { SectionTitle(stringResource(R.string.paper_styles)) }
            item {
                PickerEntryRow(
                    title = stringResource(R.string.paper_color_section),
                    subtitle = paperColorDisplayName(settings.paperColor),
                    onClick = { activePicker = SettingsPicker.PAPER_COLOR },
                )
            }
            item { SectionTitle(stringResource(R.string.paper_pattern_section)) }
            item {
                PickerEntryRow(
                    title = stringResource(R.string.paper_pattern_section),
                    subtitle = paperPatternDisplayName(settings.paperPattern),
                    onClick = { activePicker = SettingsPicker.PAPER_PATTERN },
                )
            }

            item { SectionTitle(stringResource(R.string.editor_options_section)) }
            item {
                PickerEntryRow(
                    title = stringResource(R.string.font_size_section),
                    subtitle = editorFontSizeDisplayName(settings.editorFontSize),
                    onClick = { activePicker = SettingsPicker.FONT_SIZE },
                )
            }
            item {
                PickerEntryRow(
                    title = stringResource(R.string.font_family_section),
                    subtitle = editorFontFamilyDisplayName(settings.editorFontFamily),
                    onClick = { activePicker = SettingsPicker.FONT_FAMILY },
                )
            }
            item { with(KeepScreenOnRowItem(viewModel, settingsState)) { Content() } }

            item { SectionTitle(stringResource(R.string.help_block_lock_title)) }
            // Switches show the value from settings, not local state. A flip appears only once the
            // view model emits the updated settings.
            item { SwitchRow(stringResource(R.string.lock_pin), settings.lockEnabled) { viewModel.setLockEnabled(it) } }

            item { SectionTitle(stringResource(R.string.verse_labels)) }
            item {
                PickerEntryRow(
                    title = stringResource(R.string.verse_label_mode),
                    subtitle = verseLabelModeDisplayName(settings.verseLabelMode),
                    onClick = { activePicker = SettingsPicker.VERSE_LABEL },
                )
            }
            item { SwitchRow(stringResource(R.string.auto_verse_labels), settings.autoVerseLabels) { viewModel.setAutoVerseLabels(it) } }

            item { SectionTitle(stringResource(R.string.app_language_section)) }
            item { with(LanguageRowItem(settingsState, activePickerState)) { Content() } }

            item { SectionTitle(stringResource(R.string.color_schemes)) }
            item { with(SplitThemesRowItem(viewModel, settingsState)) { Content() } }
            // The editor scheme is only chosen separately when list and editor themes are split
            if (settings.splitListEditorThemes) {
                // nested = true gives this header a smaller style and tighter padding, marking it
                // as a subsection of Themes.
                item { SectionTitle(stringResource(R.string.editor_theme), nested = true) }
                item { EditorColorSchemeItem(settingsState, activePickerState, notesColors) }
            }

            // The whole backup block is one lazy item, so its buttons, switches and conditional
            // fields recompose together.
            item {
                AutoBackupSectionItem(viewModel, notesColors, folderLauncher, backupLauncher, restoreLauncher, settingsState, backupMessage)(this)
            }

            item {
                Column {
                    // The lock PIN is written only on Apply, not per keystroke.
                    SectionTitle(stringResource(R.string.set_pin))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = newPin,
                            onValueChange = { newPin = it },
                            label = { Text(stringResource(R.string.pin_hint)) },
                            singleLine = true,
                            modifier = Modifier.width(160.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        // The local field is cleared after the value is handed over, so the typed
                        // PIN does not stay on screen.
                        Button(onClick = {
                            viewModel.setLockPin(newPin)
                            newPin = ""
                        }) { Text(stringResource(R.string.save)) }
                    }
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = notesColors.divider)
                }
            }

            item {
                Column {
                    SectionTitle(stringResource(R.string.screen_trash))
                    Button(
                        onClick = viewModel::purgeNow,
                        modifier = Modifier.padding(16.dp),
                    ) {
                        // The error colour marks this as the destructive action in the list.
                        Text(
                            stringResource(R.string.empty_trash),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
        }
    }

    // The sheets are composed after and outside the Scaffold, so they draw over the list. The when
    // covers every SettingsPicker value plus null.
    when (activePicker) {
        SettingsPicker.COLOR_SCHEME -> ColorSchemePickerSheet(
            selected = settings.colorScheme,
            onSelect = viewModel::setColorScheme,
            onDismiss = { activePicker = null },
        )
        // This branch is reachable only from the editor theme row, which exists only while split
        // themes are on.
        SettingsPicker.EDITOR_COLOR_SCHEME -> ColorSchemePickerSheet(
            selected = settings.editorColorScheme,
            onSelect = viewModel::setEditorColorScheme,
            onDismiss = { activePicker = null },
        )
        SettingsPicker.PAPER_COLOR -> PaperColorPickerSheet(
            selected = settings.paperColor,
            onSelect = viewModel::setPaperColor,
            onDismiss = { activePicker = null },
        )
        // Unlike the other sheets, the pattern sheet also receives the current paper colour
        // alongside the selected pattern.
        SettingsPicker.PAPER_PATTERN -> PaperPatternPickerSheet(
            paperColor = settings.paperColor,
            selected = settings.paperPattern,
            onSelect = viewModel::setPaperPattern,
            onDismiss = { activePicker = null },
        )
        SettingsPicker.FONT_SIZE -> FontSizePickerSheet(
            selected = settings.editorFontSize,
            onSelect = viewModel::setFontSize,
            onDismiss = { activePicker = null },
        )
        SettingsPicker.FONT_FAMILY -> FontPickerSheet(
            selected = settings.editorFontFamily,
            onSelect = viewModel::setFontFamily,
            onDismiss = { activePicker = null },
        )
        SettingsPicker.VERSE_LABEL -> VerseLabelModePickerSheet(
            selected = settings.verseLabelMode,
            onSelect = viewModel::setVerseLabelMode,
            onDismiss = { activePicker = null },
        )
        SettingsPicker.APP_LANGUAGE -> AppLanguagePickerSheet(
            selected = settings.appLanguage,
            onSelect = viewModel::setAppLanguage,
            onDismiss = { activePicker = null },
        )
        // With no picker active, nothing extra is composed.
        null -> Unit
    }
}

/**
 * Draws a tappable rounded card with a title and current-value subtitle. The outer padding acts as
 * margin, and clipping before background and clickable keeps the fill and ripple inside the 12dp
 * corners. The inner padding insets the text from the border. The trailing slot defaults to empty,
 * and every call in this file leaves it so.
 */
@Composable
internal fun PickerEntryRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    val notesColors = LocalNotesColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, notesColors.divider, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the text column all remaining width, pushing any trailing content to
        // the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = notesColors.textSecondary,
            )
        }
        // trailing is composed last, so it sits after the text column on the row's end side.
        trailing()
    }
}

/**
 * Holds no state of its own: the caller supplies the checked value and decides what a toggle does.
 */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onChecked: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        trailingContent = { Switch(checked = checked, onCheckedChange = onChecked) },
    )
}

/**
 * The nested flag switches both the type style and the vertical padding: labelSmall with 6dp for
 * nested headers, labelMedium with 12dp otherwise.
 */
@Composable
private fun SectionTitle(text: String, nested: Boolean = false) {
    Text(
        text = text,
        style = if (nested) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium,
        color = LocalNotesColors.current.textSecondary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = if (nested) 6.dp else 12.dp),
    )
}

private fun colorSchemeDisplayName(scheme: AppColorScheme): String = scheme.title
private fun paperColorDisplayName(color: PaperColor): String = color.title
private fun paperPatternDisplayName(pattern: PaperPattern): String = pattern.title
private fun editorFontSizeDisplayName(size: EditorFontSize): String = size.label()
private fun editorFontFamilyDisplayName(family: EditorFontFamily): String = family.label

@Composable
private fun verseLabelModeDisplayName(mode: VerseLabelMode): String = stringResource(mode.labelRes())
