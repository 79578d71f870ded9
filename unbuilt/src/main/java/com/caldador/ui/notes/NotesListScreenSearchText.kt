/*
 * Renders the search field's placeholder, loading the hint from a string resource and drawing it
 * in the theme's secondary text colour.
 */
package com.caldador.ui.notes

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.caldador.R
import com.caldador.ui.theme.NotesExtraColors

/** Placeholder of the [NotesListScreen] search field. */
internal class NotesListScreenSearchText(
    private val notesColors: NotesExtraColors,
) {
    @Composable
    fun Content() {
        // The hint is kept to a single line and cut with an ellipsis when it is longer than the
        // field is wide.
        Text(
            text = stringResource(R.string.search_hint),
            color = notesColors.textSecondary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
