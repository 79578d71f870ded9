/*
 * Shows a bottom bar of rhyme suggestions for one queried word, split into five categories that
 * the user switches between with filter chips. RhymeCompactBar keeps the selected category as
 * local state, derives the visible list from it, and hands each word to RhymeChipCompact, which
 * reports taps through onPickRhyme. The close button only calls onDismiss, so the caller decides
 * when the bar goes away. RhymeFilterChip holds no state: it draws a chip and forwards its click.
 */
package com.caldador.ui.rhymes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.caldador.R
import com.caldador.domain.model.RhymeMatchGroup
import com.caldador.domain.model.RhymeResult
import com.caldador.ui.theme.LocalNotesColors

/**
 * The opt-in is needed for FlowRow. Only one of the group's five lists is shown at a time, chosen
 * by the local filter state.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RhymeCompactBar(
    group: RhymeMatchGroup,
    onDismiss: () -> Unit,
    onPickRhyme: (RhymeResult) -> Unit,
    modifier: Modifier = Modifier,
) {
    val notesColors = LocalNotesColors.current
    // Start on the first category that has any results.
    var filter by remember(group) {
        // Keying on group means a new query picks the default again, while chip taps for the same
        // group survive recomposition. For example, if exact is empty and near has 3 words, the
        // bar opens on NEAR. If every list is empty it falls back to EXACT, whose empty list shows
        // the empty message.
        mutableStateOf(
            when {
                group.exact.isNotEmpty() -> RhymeFilter.EXACT
                group.near.isNotEmpty() -> RhymeFilter.NEAR
                group.weak.isNotEmpty() -> RhymeFilter.WEAK
                group.assonance.isNotEmpty() -> RhymeFilter.ASSONANCE
                group.pararhyme.isNotEmpty() -> RhymeFilter.PARARHYME
                else -> RhymeFilter.EXACT
            }
        )
    }
    // This is recomputed only when group or filter changes. The when has no else branch, so each
    // RhymeFilter value needs a branch here and a chip below.
    val shown =
        remember(group, filter) {
            when (filter) {
                RhymeFilter.EXACT -> group.exact
                RhymeFilter.NEAR -> group.near
                RhymeFilter.WEAK -> group.weak
                RhymeFilter.ASSONANCE -> group.assonance
                RhymeFilter.PARARHYME -> group.pararhyme
            }
        }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        color = notesColors.rhymeSheet,
        contentColor = MaterialTheme.colorScheme.onSurface,
        tonalElevation = 4.dp,
        shadowElevation = 12.dp,
    ) {
        // The 200dp cap bounds the whole bar. The word list below has its own 110dp scrolling cap,
        // so the header and chips stay visible however many results there are.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 200.dp)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight pushes the query word and close button to the end of the row.
                Text(
                    stringResource(R.string.rhymes),
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(
                    group.query,
                    modifier = Modifier.padding(end = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
                // The close icon is described with the done string for accessibility. Tapping it
                // does not hide anything here; it only calls onDismiss.
                IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = stringResource(R.string.done),
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
            // Horizontal scrolling lets all five chip labels stay reachable on narrow screens
            // instead of wrapping.
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip writes filter, which re-keys shown; tapping the chip that is already
                // selected writes the same value.
                RhymeFilterChip(R.string.rhymes_exact, filter == RhymeFilter.EXACT) {
                    filter = RhymeFilter.EXACT
                }
                RhymeFilterChip(R.string.rhymes_near, filter == RhymeFilter.NEAR) { filter = RhymeFilter.NEAR }
                RhymeFilterChip(R.string.rhymes_weak, filter == RhymeFilter.WEAK) { filter = RhymeFilter.WEAK }
                RhymeFilterChip(R.string.rhymes_assonance, filter == RhymeFilter.ASSONANCE) {
                    filter = RhymeFilter.ASSONANCE
                }
                RhymeFilterChip(R.string.rhymes_pararhyme, filter == RhymeFilter.PARARHYME) {
                    filter = RhymeFilter.PARARHYME
                }
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 6.dp),
                color = notesColors.divider,
            )
            // This scroll state has no key, so it is not reset when the filter changes and the new
            // list starts at the previous offset, clamped to its own length.
            val rhymeScroll = rememberScrollState()
            Column(
                modifier =
                    Modifier
                        .heightIn(max = 110.dp)
                        .verticalScroll(rhymeScroll),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The selected category may be empty even when others have results, or all may be
                // empty under the EXACT fallback.
                if (shown.isEmpty()) {
                    Text(
                        stringResource(R.string.rhymes_empty),
                        color = notesColors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(vertical = 8.dp),
                    )
                } else {
                    // Words wrap onto new lines in the order the group lists them.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        for (rhyme in shown) {
                            RhymeChipCompact(rhyme, onPickRhyme)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The label color is onSurface in both states, so the only sign of selection is the container tint
 * of primary at 22% alpha.
 */
@Composable
private fun RhymeFilterChip(
    labelRes: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val notesColors = LocalNotesColors.current
    val colors =
        FilterChipDefaults.filterChipColors(
            containerColor = notesColors.searchField,
            labelColor = MaterialTheme.colorScheme.onSurface,
            selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.22f),
            selectedLabelColor = MaterialTheme.colorScheme.onSurface,
        )
    // Chips are always enabled, even for empty categories; choosing one of those shows the empty
    // message.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(stringResource(labelRes), style = MaterialTheme.typography.labelSmall) },
        enabled = true,
        colors = colors,
    )
}

/**
 * Draws one rhyme word as a tinted rounded tag that passes its RhymeResult to onPick when tapped.
 */
@Composable
private fun RhymeChipCompact(
    rhyme: RhymeResult,
    onPick: (RhymeResult) -> Unit,
) {
    // The lambda is remembered per rhyme and onPick, so clickable gets the same instance across
    // recompositions.
    val onClick = remember(rhyme, onPick) { { onPick(rhyme) } }
    // Clip comes before background, so the tint and the click ripple follow the rounded shape.
    // Padding comes after clickable, so the whole padded tag can be tapped, not just the text.
    Text(
        text = rhyme.word,
        modifier =
            Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.18f))
                .clickable(onClick = onClick)
                .padding(horizontal = 10.dp, vertical = 6.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}
