/*
 * Four bottom-sheet dialogs for editing notes: renaming a note, creating a folder, changing a
 * note's folder and tags, and confirming a delete or a move to trash. Each sheet keeps the user's
 * draft input in local Compose state. It hands the result to the caller only through its save or
 * confirm callback, and then calls onDismiss itself. Callers therefore only need to hide the sheet
 * when onDismiss fires. Cancel and dismissing the sheet drop the draft without calling save.
 */
package com.caldador.ui.notes

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.domain.model.Note
import com.caldador.domain.model.TextFolder
import com.caldador.ui.components.CaldaDorBottomSheet
import com.caldador.ui.components.CaldaDorDimens
import com.caldador.ui.components.CaldaDorFilterChip

@Composable
fun RenameNoteSheet(note: Note, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Keyed on note, so the draft resets to that note's title when a different note is passed in,
    // while surviving recomposition as the user types.
    var title by remember(note) { mutableStateOf(note.title) }
    CaldaDorBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.rename)) {
        Column(modifier = Modifier.padding(horizontal = CaldaDorDimens.sheetPadding)) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("") },
                singleLine = true,
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // The title is passed exactly as typed, untrimmed and even if empty. onSave runs
                // before onDismiss, so the caller has the new value before the sheet closes.
                Button(onClick = { onSave(title); onDismiss() }) { Text(stringResource(R.string.save)) }
            }
        }
    }
}

@Composable
fun NewFolderSheet(onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Not keyed on anything, so the field starts empty each time the sheet enters composition.
    var name by remember { mutableStateOf("") }
    CaldaDorBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.create_folder)) {
        Column(modifier = Modifier.padding(horizontal = CaldaDorDimens.sheetPadding)) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.note_folder)) },
                singleLine = true,
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // Blankness is checked twice. The enabled flag greys the button out, and the
                // onClick guard also keeps a whitespace-only name such as "  " from reaching
                // onSave. A valid name is still passed untrimmed, surrounding spaces included.
                Button(
                    onClick = {
                        if (name.isNotBlank()) {
                            onSave(name)
                            onDismiss()
                        }
                    },
                    enabled = name.isNotBlank(),
                ) { Text(stringResource(R.string.save)) }
            }
        }
    }
}

@Composable
fun MetaNoteSheet(
    note: Note,
    folders: List<TextFolder>,
    onDismiss: () -> Unit,
    onSave: (folderId: Long, tags: List<String>) -> Unit,
) {
    // Tags become one editable string, for example ["love", "city"] becomes "love, city". Both
    // drafts are keyed on note, so they reset when another note is shown.
    var tagsInput by remember(note) { mutableStateOf(note.tags.joinToString(", ")) }
    // In this sheet a folderId of 0L means no folder, matching the first chip below.
    var selectedFolderId by remember(note) { mutableStateOf(note.folderId) }
    CaldaDorBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.edit_meta)) {
        Column(modifier = Modifier.padding(horizontal = CaldaDorDimens.sheetPadding)) {
            Text(
                stringResource(R.string.note_folder),
                style = MaterialTheme.typography.labelMedium,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Selecting this chip stores 0L. If the note's folderId is neither 0L nor the id
                // of any listed folder, no chip is highlighted, and saving returns that id
                // unchanged.
                CaldaDorFilterChip(
                    label = stringResource(R.string.no_folder),
                    selected = selectedFolderId == 0L,
                    onClick = { selectedFolderId = 0L },
                )
                // One chip per folder, in list order. Tapping a chip only updates the draft;
                // nothing is saved until the Save button.
                folders.forEach { folder ->
                    CaldaDorFilterChip(
                        label = folder.name,
                        selected = selectedFolderId == folder.id,
                        onClick = { selectedFolderId = folder.id },
                    )
                }
            }
            OutlinedTextField(
                value = tagsInput,
                onValueChange = { tagsInput = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("tag1, tag2") },
                singleLine = true,
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // The input is split on commas or semicolons, trimmed, and empty pieces are
                // dropped. For example "rap, ; ,beats " gives ["rap", "beats"]. Duplicates are
                // kept, and a blank field saves an empty list. The folder and tags are then sent
                // together, before the sheet closes.
                Button(
                    onClick = {
                        val tags = tagsInput.split(',', ';').map { it.trim() }.filter { it.isNotEmpty() }
                        onSave(selectedFolderId, tags)
                        onDismiss()
                    },
                ) { Text(stringResource(R.string.save)) }
            }
        }
    }
}

@Composable
fun DeleteNoteSheet(
    note: Note,
    inTrash: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The sheet title, message and confirm label all switch on inTrash: a permanent delete for a
    // note already in trash, otherwise a move to trash.
    CaldaDorBottomSheet(
        onDismiss = onDismiss,
        title = if (inTrash) {
            stringResource(R.string.delete_forever)
        } else {
            stringResource(R.string.move_to_trash)
        },
    ) {
        Column(modifier = Modifier.padding(horizontal = CaldaDorDimens.sheetPadding)) {
            // The chosen confirmation string is formatted with note.listTitle() as its argument.
            Text(
                text = stringResource(
                    if (inTrash) R.string.delete_forever_confirm else R.string.move_to_trash_confirm,
                    note.listTitle(),
                ),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                // onConfirm runs before onDismiss, as in the other sheets. The sheet itself offers
                // no undo.
                Button(onClick = { onConfirm(); onDismiss() }) {
                    Text(
                        stringResource(
                            if (inTrash) R.string.delete_forever else R.string.move_to_trash,
                        ),
                    )
                }
            }
        }
    }
}
