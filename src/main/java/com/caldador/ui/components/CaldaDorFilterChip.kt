/*
 * A Material 3 FilterChip with a text label and the shared chip shape; the caller owns the
 * selected state and changes it in onClick.
 */
package com.caldador.ui.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun CaldaDorFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        shape = CaldaDorDimens.chipShape,
    )
}
