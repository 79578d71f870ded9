/*
 * Draws the editor's top bar: a back button, a flexible middle slot, and a sideways-scrolling row
 * of action icons that ends in an overflow menu of export choices. The only state it keeps is
 * whether that menu is open. Every action is a callback supplied by the caller, and the flags
 * passed in only choose icons, tints and which entries appear. EditorTopBar lays out the bar and
 * hands each action button to TopBarIcon, which gives them all one size. A thin divider tinted
 * from the paper colour is emitted after the row.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.domain.model.EditorPaper

@Composable
fun EditorTopBar(
    paper: EditorPaper,
    voiceListening: Boolean,
    drumRunning: Boolean = false,
    backingActive: Boolean,
    showBackingTrack: Boolean,
    onBack: () -> Unit,
    onReading: () -> Unit,
    onVoice: () -> Unit,
    onBackingTrack: () -> Unit,
    onDrumMachine: () -> Unit = {},
    onClearCanvas: () -> Unit,
    onDrawing: () -> Unit,
    showSongExports: Boolean,
    onExportTxt: () -> Unit,
    onExportPlain: () -> Unit,
    onExportPdf: () -> Unit,
    onExportDocx: () -> Unit,
    onExportLrc: () -> Unit,
    onExportSrt: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered across recompositions. Setting it to true opens the DropdownMenu. It is set back
    // to false on dismiss and before each export callback runs, so the menu is already closed when
    // the callback starts.
    var overflowMenu by remember { mutableStateOf(false) }
    // Icons take the paper's text colour so they match the chosen paper, while accent, the theme
    // primary colour, marks the active states below.
    val iconTint = paper.textColor
    val accent = MaterialTheme.colorScheme.primary

    // statusBarsPadding comes before height, so the status bar inset is added on top and the
    // content itself keeps a 56dp row, for a total height of inset plus 56dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_back),
                tint = iconTint,
            )
        }
        // Exactly one weight(1f) child fills this slot in either branch, so the free width always
        // goes here and the icon row is pushed to the end of the bar.
        if (voiceListening) {
            Text(
                stringResource(R.string.voice_listening),
                modifier = Modifier.weight(1f),
                color = accent,
                style = MaterialTheme.typography.labelMedium,
            )
        } else {
            // Empty filler so the action icons stay right-aligned.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.Top,
            ) {
            }
        }
        // Unweighted, so this row is measured before the weighted slot. When the icons are wider
        // than the space left beside the back button, they scroll sideways instead of being
        // clipped.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TopBarIcon(
                Icons.Filled.MenuBook,
                stringResource(R.string.reading_mode),
                iconTint,
                onReading,
            )
            // The same button starts and stops voice input. While voiceListening it shows Stop in
            // accent, but onVoice is called in both states, so the caller decides what a tap
            // means.
            TopBarIcon(
                if (voiceListening) Icons.Filled.Stop else Icons.Filled.Mic,
                stringResource(R.string.voice_input),
                if (voiceListening) accent else iconTint,
                onVoice,
            )
            // Hidden entirely unless showBackingTrack. When shown, backingActive switches its tint
            // to accent.
            if (showBackingTrack) {
                TopBarIcon(
                    Icons.Filled.MusicNote,
                    stringResource(R.string.backing_track_open),
                    if (backingActive) accent else iconTint,
                    onBackingTrack,
                )
            }
            // Always shown. Because drumRunning defaults to false and onDrumMachine to an empty
            // lambda, a caller that omits both gets a plainly tinted button that does nothing.
            TopBarIcon(
                Icons.Filled.GridOn,
                stringResource(R.string.drum_machine_open),
                if (drumRunning) accent else iconTint,
                onDrumMachine,
            )
            // Tinted with the theme error colour at 85% alpha rather than the paper colour, so
            // this button looks different from the others on any paper.
            TopBarIcon(
                Icons.Filled.DeleteOutline,
                stringResource(R.string.clear_canvas),
                MaterialTheme.colorScheme.error.copy(alpha = 0.85f),
                onClearCanvas,
            )
            TopBarIcon(
                Icons.Filled.Brush,
                stringResource(R.string.open_drawing),
                iconTint,
                onDrawing,
            )
            // The Box gives the DropdownMenu an anchor, so the menu opens at the overflow button.
            Box(contentAlignment = Alignment.TopStart) {
                TopBarIcon(
                    Icons.Filled.MoreVert,
                    stringResource(R.string.editor_overflow_menu),
                    iconTint,
                ) { overflowMenu = true }
                DropdownMenu(expanded = overflowMenu, onDismissRequest = { overflowMenu = false }) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.export_txt)) },
                        onClick = {
                            overflowMenu = false
                            onExportTxt()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.export_plain_text)) },
                        onClick = {
                            overflowMenu = false
                            onExportPlain()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.export_pdf)) },
                        onClick = {
                            overflowMenu = false
                            onExportPdf()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.export_docx)) },
                        onClick = {
                            overflowMenu = false
                            onExportDocx()
                        },
                    )
                    // LRC and SRT are offered only when showSongExports is true. The four exports
                    // above are always listed.
                    if (showSongExports) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.export_lrc)) },
                            onClick = {
                                overflowMenu = false
                                onExportLrc()
                            },
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.export_srt)) },
                            onClick = {
                                overflowMenu = false
                                onExportSrt()
                            },
                        )
                    }
                }
            }
        }
    }
    // This divider is emitted beside the Row, not inside it, so it sits below the bar only if the
    // caller places EditorTopBar in a vertically stacking layout.
    HorizontalDivider(color = iconTint.copy(alpha = 0.12f))
}

/**
 * Gives every action icon a 40dp button with a 22dp glyph. The back button does not use this and
 * keeps IconButton's own default size.
 */
@Composable
private fun TopBarIcon(
    icon: ImageVector,
    contentDescription: String,
    tint: Color,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(40.dp),
    ) {
        Icon(
            icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(22.dp),
            tint = tint,
        )
    }
}
