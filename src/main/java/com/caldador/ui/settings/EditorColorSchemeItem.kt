/*
 * Shows the editor color-scheme setting as a row in a lazy settings list, with the current
 * scheme's title and a small two-tone swatch. Tapping the row writes EDITOR_COLOR_SCHEME into the
 * shared activePicker state. Both the title and the swatch read settings.value during composition,
 * so they follow any change to the chosen scheme.
 */
package com.caldador.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.caldador.R
import com.caldador.domain.model.UserSettings
import com.caldador.ui.theme.NotesExtraColors
import com.caldador.ui.theme.paletteFor

/** The editor color-scheme setting — a two-tone swatch of the scheme's page background and primary. */
@Composable
internal fun LazyItemScope.EditorColorSchemeItem(
    settings: State<UserSettings>,
    activePicker: MutableState<SettingsPicker?>,
    notesColors: NotesExtraColors,
) {
    // The subtitle reuses the font_picker_open string resource rather than a string of its own.
    PickerEntryRow(
        title = settings.value.editorColorScheme.title,
        subtitle = stringResource(R.string.font_picker_open),
        onClick = { activePicker.value = SettingsPicker.EDITOR_COLOR_SCHEME },
        trailing = {
            val palette = paletteFor(settings.value.editorColorScheme)
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 32.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .border(1.dp, notesColors.divider, RoundedCornerShape(6.dp)),
            ) {
                // The clip and the border use the same 6dp rounded shape, so both bands are cut to
                // the rounded corners.
                Column(modifier = Modifier.fillMaxSize()) {
                    // weight(1f) takes whatever height the 8dp band leaves, so in the 32dp box the
                    // page background fills 24dp.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .background(palette.pageBackground),
                    )
                    // A fixed 8dp strip of the primary color runs along the bottom edge.
                    Box(
                        modifier = Modifier
                            .height(8.dp)
                            .fillMaxWidth()
                            .background(palette.primary),
                    )
                }
            }
        },
    )
}
