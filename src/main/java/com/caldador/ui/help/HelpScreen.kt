/*
 * Shows a scrolling help page inside BackScreen with the given back action. The page has an intro
 * paragraph, then each pair from helpBlocks as a heading with a dimmer body text. Adding a topic
 * means adding a title and body string pair to the list, and its place in the list is its place on
 * screen.
 */
package com.caldador.ui.help

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldador.R
import com.caldador.ui.components.BackScreen
import com.caldador.ui.theme.LocalNotesColors

// Title and body of each help block, in reading order.
private val helpBlocks = listOf(
    R.string.help_block_notes_title to R.string.help_block_notes_body,
    R.string.help_block_editor_title to R.string.help_block_editor_body,
    R.string.help_block_rhymes_title to R.string.help_block_rhymes_body,
    R.string.help_block_drum_title to R.string.help_block_drum_body,
    R.string.help_block_themes_title to R.string.help_block_themes_body,
    R.string.help_block_backup_title to R.string.help_block_backup_body,
    R.string.help_block_lock_title to R.string.help_block_lock_body,
)

@Composable
fun HelpScreen(onBack: () -> Unit) {
    // Read once, outside the loop, so every body text uses the same secondary colour.
    val notesColors = LocalNotesColors.current
    // The padding passed to the content is applied before the scroll. The 16 dp after
    // verticalScroll pads the scrolled content itself, so that margin scrolls along with the text.
    BackScreen(title = stringResource(R.string.help_instruction_title), onBack = onBack) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            Text(stringResource(R.string.help_instruction_intro), style = MaterialTheme.typography.bodyLarge)
            // Each pair is destructured into title and body. The 20 dp top padding on a title
            // separates the blocks, while the 4 dp on the body keeps it close to its own title.
            helpBlocks.forEach { (title, body) ->
                Text(
                    text = stringResource(title),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(top = 20.dp),
                )
                Text(
                    text = stringResource(body),
                    style = MaterialTheme.typography.bodyMedium,
                    color = notesColors.textSecondary,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}
