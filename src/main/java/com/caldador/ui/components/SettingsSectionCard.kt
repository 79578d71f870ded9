/*
 * Puts a settings section in a full-width card with the shared shape and card colour, inset 16 dp
 * at the sides and 8 dp above and below; the title is drawn in the primary colour over the
 * caller's rows.
 */
package com.caldador.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldador.ui.theme.LocalNotesColors

/** A titled card grouping the rows of one settings section. */
@Composable
fun SettingsSectionCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = CaldaDorDimens.cardShape,
        colors = CardDefaults.cardColors(containerColor = LocalNotesColors.current.cardBackground),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp),
        )
        // Rows go into the card's column with no inset, so each row sets its own side padding; the
        // 8 dp spacer keeps the last row off the bottom edge.
        content()
        Spacer(Modifier.height(8.dp))
    }
}
