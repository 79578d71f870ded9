/*
 * Builds the settings pickers, one bottom sheet per preference, each showing its choices as radio
 * rows. Every picker hands a title and its list items to PickerSheetScaffold, which puts a
 * LazyColumn inside CaldaDorBottomSheet, and every row is drawn by PickerRadioRow. Tapping a row
 * calls onSelect with that value and then onDismiss, so the sheet closes after any choice. The
 * caller holds the selected value and must pass the new one back for the radio mark to move. Most
 * sheets list every enum entry in declaration order, while the two language sheets list fixed
 * rows.
 */
package com.caldador.ui.settings

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldador.R
import com.caldador.domain.model.AppColorScheme
import com.caldador.domain.model.AppLanguage
import com.caldador.domain.model.EditorFontSize
import com.caldador.domain.model.PaperColor
import com.caldador.domain.model.PaperPattern
import com.caldador.domain.model.RhymeLanguage
import com.caldador.domain.model.VerseLabelMode
import com.caldador.ui.components.CaldaDorBottomSheet
import com.caldador.ui.theme.paletteFor

@Composable
fun ColorSchemePickerSheet(
    selected: AppColorScheme,
    onSelect: (AppColorScheme) -> Unit,
    onDismiss: () -> Unit,
) {
    PickerSheetScaffold(
        title = stringResource(R.string.color_schemes),
        onDismiss = onDismiss,
    ) {
        // Rows come from AppColorScheme.entries in declaration order, so a new enum constant gets
        // a row here with no other change.
        items(AppColorScheme.entries) { scheme ->
            val preview = scheme.toColorSchemePair()
            // isSystemInDarkTheme reads the device setting, not the app's chosen scheme, so each
            // swatch shows the dark preview colour whenever the system is dark.
            val paletteColor = if (isSystemInDarkTheme()) preview.darkPreviewColor else preview.lightPreviewColor
            // onSelect runs before onDismiss, so the new value is passed on before the sheet is
            // asked to close; the same order holds in every picker below.
            PickerRadioRow(
                selected = scheme == selected,
                onClick = {
                    onSelect(scheme)
                    onDismiss()
                },
            ) {
                SchemeSwatch(color = paletteColor)
            }
        }
    }
}

@Composable
fun PaperColorPickerSheet(
    selected: PaperColor,
    onSelect: (PaperColor) -> Unit,
    onDismiss: () -> Unit,
) {
    PickerSheetScaffold(
        title = stringResource(R.string.paper_color_section),
        onDismiss = onDismiss,
    ) {
        items(PaperColor.entries) { paperColor ->
            PickerRadioRow(
                selected = paperColor == selected,
                onClick = {
                    onSelect(paperColor)
                    onDismiss()
                },
            ) {
                PaperSwatch(color = paperColor)
            }
        }
    }
}

/**
 * paperColor is not a choice in this sheet; it only tints the previews so each pattern is shown on
 * the paper colour the caller passes in.
 */
@Composable
fun PaperPatternPickerSheet(
    paperColor: PaperColor,
    selected: PaperPattern,
    onSelect: (PaperPattern) -> Unit,
    onDismiss: () -> Unit,
) {
    PickerSheetScaffold(
        title = stringResource(R.string.paper_pattern_section),
        onDismiss = onDismiss,
    ) {
        items(PaperPattern.entries) { pattern ->
            PickerRadioRow(
                selected = pattern == selected,
                onClick = {
                    onSelect(pattern)
                    onDismiss()
                },
            ) {
                // Each row pairs the same paper colour with a different pattern, so the rows
                // differ only in their pattern.
                PaperSwatch(
                    color = paperColor,
                    pattern = pattern,
                )
            }
        }
    }
}

@Composable
fun FontSizePickerSheet(
    selected: EditorFontSize,
    onSelect: (EditorFontSize) -> Unit,
    onDismiss: () -> Unit,
) {
    PickerSheetScaffold(
        title = stringResource(R.string.font_size_section),
        onDismiss = onDismiss,
    ) {
        items(EditorFontSize.entries) { size ->
            PickerRadioRow(
                selected = size == selected,
                onClick = {
                    onSelect(size)
                    onDismiss()
                },
            ) {
                Column {
                    // The selected size gets a bullet before its label on top of the checked radio
                    // button, and the other sizes get two spaces, so the labels start at about the
                    // same place.
                    Text(
                        if (size == selected) "● ${size.label()}" else "  ${size.label()}",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The sample below the label is drawn at that row's own size, so each row
                    // shows its result before it is picked.
                    TextPreview(fontSize = size)
                }
            }
        }
    }
}

@Composable
fun VerseLabelModePickerSheet(
    selected: VerseLabelMode,
    onSelect: (VerseLabelMode) -> Unit,
    onDismiss: () -> Unit,
) {
    PickerSheetScaffold(
        title = stringResource(R.string.verse_label_mode),
        onDismiss = onDismiss,
    ) {
        items(VerseLabelMode.entries) { mode ->
            PickerRadioRow(
                selected = mode == selected,
                onClick = {
                    onSelect(mode)
                    onDismiss()
                },
            ) {
                Text(stringResource(mode.labelRes()), style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

@Composable
fun AppLanguagePickerSheet(
    selected: AppLanguage,
    onSelect: (AppLanguage) -> Unit,
    onDismiss: () -> Unit,
) {
    PickerSheetScaffold(
        title = stringResource(R.string.app_language_section),
        onDismiss = onDismiss,
    ) {
        // These rows are fixed rather than built from AppLanguage.entries, so only RU and EN can
        // be picked here, and any other value passed as selected leaves no radio button checked.
        item {
            PickerRadioRow(selected = selected == AppLanguage.RU, onClick = {
                onSelect(AppLanguage.RU)
                onDismiss()
            }) {
                Text(stringResource(R.string.app_language_ru), style = MaterialTheme.typography.titleMedium)
            }
        }
        item {
            PickerRadioRow(selected = selected == AppLanguage.EN, onClick = {
                onSelect(AppLanguage.EN)
                onDismiss()
            }) {
                Text(stringResource(R.string.app_language_en), style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

@Composable
fun RhymeLanguagePickerSheet(
    selected: RhymeLanguage,
    onSelect: (RhymeLanguage) -> Unit,
    onDismiss: () -> Unit,
) {
    PickerSheetScaffold(
        title = stringResource(R.string.rhyme_language_section),
        onDismiss = onDismiss,
    ) {
        // As in the app language sheet, only RU and EN get rows, each with a title line and a
        // smaller description line.
        item {
            PickerRadioRow(selected = selected == RhymeLanguage.RU, onClick = {
                onSelect(RhymeLanguage.RU)
                onDismiss()
            }) {
                Column {
                    Text(stringResource(R.string.app_language_ru), style = MaterialTheme.typography.titleMedium)
                    Text(
                        stringResource(R.string.rhyme_lang_ru_hint),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        item {
            PickerRadioRow(selected = selected == RhymeLanguage.EN, onClick = {
                onSelect(RhymeLanguage.EN)
                onDismiss()
            }) {
                Column {
                    Text(stringResource(R.string.app_language_en), style = MaterialTheme.typography.titleMedium)
                    Text(
                        stringResource(R.string.rhyme_lang_en_hint),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Takes its content as a LazyListScope lambda so that callers can use items and item directly, and
 * the rows are placed inside one LazyColumn.
 */
@Composable
private fun PickerSheetScaffold(
    title: String,
    onDismiss: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    CaldaDorBottomSheet(
        onDismiss = onDismiss,
        title = title,
    ) {
        // The bottom padding leaves a gap below the divider of the last row.
        LazyColumn(modifier = Modifier.padding(bottom = 8.dp), content = content)
    }
}

/**
 * Draws one choice as a full-width row that reacts to taps anywhere along it, with the caller's
 * content to the right of a radio button.
 */
@Composable
private fun PickerRadioRow(
    selected: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The Row's clickable and the RadioButton share the same onClick, so a tap on the button or
    // anywhere else in the row selects the value and closes the sheet.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
        )
        // The start padding separates the caller's content from the radio button.
        Box(modifier = Modifier.padding(start = 8.dp)) {
            content()
        }
    }
    // The divider follows the Row within the same list item, so every row, the last included, ends
    // with a line.
    HorizontalDivider()
}

/** The scheme's accent in its light and dark form, for the picker's swatches. */
internal class ColorSchemePair(val lightPreviewColor: Color, val darkPreviewColor: Color)

internal fun AppColorScheme.toColorSchemePair(): ColorSchemePair {
    val palette = paletteFor(this)
    return ColorSchemePair(
        lightPreviewColor = palette.materialLight?.primary ?: palette.primary,
        darkPreviewColor = palette.materialDark?.primary ?: palette.primary,
    )
}

@Composable
private fun SchemeSwatch(color: Color) {
    Box(Modifier.size(width = 40.dp, height = 32.dp).clip(RoundedCornerShape(6.dp)).background(color))
}

/** A paper sample with its name: the pattern's when one is given, else the colour's. */
@Composable
private fun PaperSwatch(color: PaperColor, pattern: PaperPattern? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(width = 40.dp, height = 32.dp).clip(RoundedCornerShape(6.dp))
                .background(color.background).border(1.dp, color.lineColor, RoundedCornerShape(6.dp)),
        )
        Text(pattern?.title ?: color.title, modifier = Modifier.padding(start = 12.dp), style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun TextPreview(fontSize: EditorFontSize) {
    Text(stringResource(R.string.font_preview_sample), fontSize = fontSize.sizeSp.sp)
}

internal fun EditorFontSize.label(): String = "$sizeSp sp"

@StringRes
internal fun VerseLabelMode.labelRes(): Int = when (this) {
    VerseLabelMode.OFF -> R.string.verse_label_mode_off
    VerseLabelMode.ON_BREAK -> R.string.verse_label_mode_on_break
    VerseLabelMode.SMART -> R.string.verse_label_mode_smart
}
