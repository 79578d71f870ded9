/*
 * Builds the overflow menu items for one note card, choosing a trash set (restore, delete
 * permanently) or a normal set (rename, edit metadata, duplicate, favorite, pin, three exports,
 * delete). Every item sets the caller-owned menuOpen flag to false before running its callback, so
 * the menu is dismissed whatever the action does next. The function emits only items, so it must
 * be called inside a ColumnScope such as a DropdownMenu's content. The favorite and pin labels are
 * read from the note on each recomposition.
 */
package com.caldador.ui.notes

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.domain.model.Note

/**
 * The callbacks take no arguments, so each one must already be bound to this card's note by the
 * caller.
 */
@Composable
private fun ColumnScope.NoteCardMenuContent(
    inTrash: Boolean,
    onRestore: () -> Unit,
    onDelete: () -> Unit,
    onRename: () -> Unit,
    onEditMeta: () -> Unit,
    onDuplicate: () -> Unit,
    onToggleFavorite: () -> Unit,
    onTogglePin: () -> Unit,
    onExportTxt: () -> Unit,
    onExportPdf: () -> Unit,
    onExportDocx: () -> Unit,
    menuOpen: MutableState<Boolean>,
    note: Note,
) {
    // inTrash picks the whole item set; trashed notes get none of the editing, pinning or export
    // actions.
    if (inTrash) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.restore)) },
            onClick = {
                menuOpen.value = false
                onRestore()
            },
        )
        // The same onDelete serves this item and the normal-list delete, so whether deletion is
        // permanent is decided by the caller, not here.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.delete_forever)) },
            onClick = {
                menuOpen.value = false
                onDelete()
            },
        )
    } else {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.rename)) },
            onClick = {
                menuOpen.value = false
                onRename()
            },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.edit_meta)) },
            onClick = {
                menuOpen.value = false
                onEditMeta()
            },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.duplicate)) },
            onClick = {
                menuOpen.value = false
                onDuplicate()
            },
        )
        // The label names the action the toggle will take, so a note with isFavorite true shows
        // the remove-from-favorites text.
        DropdownMenuItem(
            text = {
                Text(
                    text =
                        if (note.isFavorite) {
                            stringResource(R.string.remove_from_favorites)
                        } else {
                            stringResource(R.string.add_to_favorites)
                        },
                )
            },
            onClick = {
                menuOpen.value = false
                onToggleFavorite()
            },
        )
        // Works the same as the favorite item: pinned true shows unpin, false shows pin.
        DropdownMenuItem(
            text = {
                Text(
                    text =
                        if (note.pinned) {
                            stringResource(R.string.unpin_note)
                        } else {
                            stringResource(R.string.pin_note)
                        },
                )
            },
            onClick = {
                menuOpen.value = false
                onTogglePin()
            },
        )
        // The three export items differ only in label and callback; the format handling lives in
        // the callbacks.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.export_txt)) },
            onClick = {
                menuOpen.value = false
                onExportTxt()
            },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.export_pdf)) },
            onClick = {
                menuOpen.value = false
                onExportPdf()
            },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.export_docx)) },
            onClick = {
                menuOpen.value = false
                onExportDocx()
            },
        )
        // Delete comes last in the normal menu, after all non-destructive actions.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.delete)) },
            onClick = {
                menuOpen.value = false
                onDelete()
            },
        )
    }
}
