/*
 * Builds the rhyme and highlighting part of the settings screen as Compose controls bound to one
 * UserSettings state. Every control reads its current value from settings.value and reports a
 * change only by calling the matching SettingsViewModel setter. What is shown therefore changes
 * only once that state holds the new value. The controls come in a fixed order: a hint, a
 * minimum-ending label and slider, several switches, a meter chip row, two more switches, then a
 * palette chip row.
 */
package com.caldador.ui.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.RhymeHighlightPalette
import com.caldador.domain.model.UserSettings
import com.caldador.ui.components.CaldaDorFilterChip
import com.caldador.ui.theme.NotesExtraColors
import kotlin.math.roundToInt

/**
 * The settings arrive as a State, so the reads of settings.value inside invoke happen during
 * composition and make this content recompose when the state changes.
 */
internal class SettingsSectionCardContent(
    private val notesColors: NotesExtraColors,
    private val viewModel: SettingsViewModel,
    private val settings: State<UserSettings>,
) {
    @Composable
    operator fun invoke(
        sectionScope: ColumnScope,
    ) {
        Text(stringResource(R.string.rhyme_language_auto_hint), modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = notesColors.textSecondary, style = MaterialTheme.typography.bodySmall)
        // The label formats the stored ending length, not the slider's live position, so the label
        // and the slider always show the same value.
        Text(stringResource(R.string.rhyme_min_ending_label, settings.value.rhymeMinEnding), modifier = Modifier.padding(horizontal = 16.dp))
        val sliderValue = settings.value.rhymeMinEnding.toFloat()
        val valueRange = 2.0f..5.0f
        // Two steps split 2..5 into four stops: 2, 3, 4 and 5. A position of 3.6 rounds to 4
        // before it reaches the view model.
        val steps = 2
        Slider(sliderValue, { it: Float ->
            // Snap the slider position to a whole ending length inside the slider range.
            viewModel.setRhymeMinEnding(it.roundToInt().coerceIn(2, 5))
        }, modifier = Modifier.padding(horizontal = 16.dp), valueRange = valueRange, steps = steps)
        // Each switch row shows one stored flag and hands the toggled value straight to its own
        // setter. No row keeps local state of its own.
        SwitchRow(stringResource(R.string.rhyme_stress), settings.value.rhymeUseStress) { viewModel.setRhymeUseStress(it) }
        SwitchRow(stringResource(R.string.rhyme_highlight), settings.value.rhymeHighlightEnabled) { viewModel.setRhymeHighlight(it) }
        SwitchRow(stringResource(R.string.rhyme_haptic), settings.value.rhymeHapticEnabled) { viewModel.setRhymeHaptic(it) }
        SwitchRow(stringResource(R.string.highlight_repetitions), settings.value.highlightRepetitions) { viewModel.setHighlightRepetitions(it) }
        SwitchRow(stringResource(R.string.highlight_weak_rhymes), settings.value.highlightWeakRhymes) { viewModel.setHighlightWeakRhymes(it) }
        SwitchRow(stringResource(R.string.show_rhyme_scheme), settings.value.showRhymeScheme) { viewModel.setShowRhymeScheme(it) }
        SwitchRow(stringResource(R.string.show_line_numbers), settings.value.showLineNumbers) { viewModel.setShowLineNumbers(it) }
        Text(stringResource(R.string.meter_type_label), modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            MeterType.entries.forEach { meter ->
                val title = meter.title
                // Selection is equality with the stored meter type, so at most one chip in the row
                // shows as selected. Tapping any chip, even the selected one, calls setMeterType
                // again.
                val selected = settings.value.meterType == meter
                CaldaDorFilterChip(title, selected) { viewModel.setMeterType(meter) }
            }
        }
        SwitchRow(stringResource(R.string.highlight_assonance), settings.value.highlightAssonance) { viewModel.setHighlightAssonance(it) }
        SwitchRow(stringResource(R.string.highlight_alliteration), settings.value.highlightAlliteration) { viewModel.setHighlightAlliteration(it) }
        Text(stringResource(R.string.rhyme_palette), modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            RhymeHighlightPalette.entries.forEach { palette ->
                val title = palette.title
                // This row follows the same pattern as the meter row: chips follow the entries'
                // declaration order, and the stored palette decides which one is selected.
                val selected = settings.value.rhymeHighlightPalette == palette
                CaldaDorFilterChip(title, selected) { viewModel.setRhymeHighlightPalette(palette) }
            }
        }
    }
}
