/*
 * Shows a bottom sheet that lists every EditorFontFamily entry, each name drawn in its own
 * typeface, with a radio button marking the current choice. Tapping a row or its radio button
 * reports that family through onSelect and then closes the sheet through onDismiss, in that order.
 */
package com.caldador.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import com.caldador.R
import com.caldador.domain.model.EditorFontFamily
import com.caldador.ui.components.CaldaDorBottomSheet
import com.caldador.ui.theme.rememberEditorFontFamily

/**
 * The radio state comes from comparing each entry to selected with ==, so no row is checked unless
 * selected equals one of the entries.
 */
@Composable
fun FontPickerSheet(
    selected: EditorFontFamily,
    onSelect: (EditorFontFamily) -> Unit,
    onDismiss: () -> Unit,
) {
    CaldaDorBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.font_picker_title),
    ) {
        LazyColumn {
            // Rows follow the enum's declaration order.
            items(EditorFontFamily.entries) { family ->
                ListItem(
                    headlineContent = { Text(family.label, fontFamily = family.composeFontFamily) },
                    leadingContent = {
                        RadioButton(
                            selected = family == selected,
                            onClick = { onSelect(family); onDismiss() },
                        )
                    },
                    modifier = Modifier.clickable { onSelect(family); onDismiss() },
                )
            }
        }
    }
}

internal val EditorFontFamily.label: String get() = title

/** The family loaded from its asset font, for previews in its own face. */
internal val EditorFontFamily.composeFontFamily: FontFamily
    /**
     * The getter is composable, so it can only be read during composition, as the headline Text
     * does for each row.
     */
    @Composable get() = rememberEditorFontFamily(this)
