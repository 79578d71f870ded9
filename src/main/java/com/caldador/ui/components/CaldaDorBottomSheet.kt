/*
 * Shows a Material 3 modal bottom sheet in the theme's card colour with a titleLarge heading;
 * onDismiss runs when the user swipes the sheet away or taps outside it.
 */
package com.caldador.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldador.ui.theme.LocalNotesColors

/** A fully expanded modal sheet with a title above the caller's content. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CaldaDorBottomSheet(
    onDismiss: () -> Unit,
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = LocalNotesColors.current.cardBackground,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(horizontal = CaldaDorDimens.sheetPadding).padding(bottom = 12.dp),
        )
        // Content is laid out in the sheet's column with no inset, so callers add their own
        // horizontal padding, as the editor's meta sheet does with sheetPadding.
        content()
    }
}
