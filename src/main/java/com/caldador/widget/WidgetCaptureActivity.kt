/*
 * Shows a dialog where the user edits a note tied to one app widget id. The activity reads the
 * widget id from its launch intent, loads the stored draft for that id and hands both to the
 * composable sheet, which keeps the edited text in Compose state. Pressing the confirm button
 * writes the text and an empty status through WidgetDraftStore, then refreshes the widget, shows a
 * short toast and finishes the activity. Cancelling or dismissing finishes it without writing
 * anything.
 */
package com.caldador.widget

import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

import com.caldador.R
import com.caldador.ui.theme.CaldaDorTheme
import com.caldador.ui.theme.LocalNotesColors

import kotlinx.coroutines.launch

class WidgetCaptureActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to 0, and that id is then used unchanged for the draft lookup
        // and for every later save.
        val appWidgetId = intent.getIntExtra("appWidgetId", 0)
        setContent {
            CaldaDorTheme {
                // The draft is read once here, with the activity as context, and closing the sheet
                // just finishes the activity.
                WidgetCaptureSheet(appWidgetId, WidgetDraftStore.draft(this, appWidgetId), onClose = ::finish)
            }
        }
    }
}

/**
 * Holds the edited text, starting from initialText, and offers confirm and cancel actions for the
 * given widget id.
 */
@Composable
private fun WidgetCaptureSheet(
    appWidgetId: Int,
    initialText: String,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val notesColors = LocalNotesColors.current
    // remember seeds the state from initialText only on first composition, so a later change to
    // initialText would not replace what the user typed.
    var text by remember { mutableStateOf(initialText) }
    val scope = rememberCoroutineScope()

    // Dialog sized to 92% of the screen width; content pads for navigation bar and IME.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The window is reached through the parent of the dialog's view, and if that parent is not
        // a DialogWindowProvider the safe calls skip resizing. On a display 1080 px wide the width
        // becomes 993 px, because toInt truncates 993.6.
        val view = LocalView.current
        (view.parent as? DialogWindowProvider)?.window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.92f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        Surface(
            shape = MaterialTheme.shapes.large,
            color = notesColors.cardBackground,
            tonalElevation = 6.dp,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .navigationBarsPadding()
                    .imePadding(),
            ) {
                Text(
                    text = stringResource(R.string.widget_capture_title),
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = stringResource(R.string.widget_capture_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
                )
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.widget_placeholder)) },
                    minLines = 6,
                )
                // Both writes run synchronously in the click handler, before the coroutine starts.
                Button(
                    onClick = {
                        WidgetDraftStore.saveDraft(context, appWidgetId, text)
                        WidgetDraftStore.saveStatus(context, appWidgetId, "")
                        scope.launch {
                            refreshQuickNoteWidget(context, appWidgetId)
                            android.widget.Toast.makeText(
                                context,
                                context.getString(R.string.widget_done),
                                android.widget.Toast.LENGTH_SHORT,
                            ).show()
                            // Closing comes last because finishing the activity disposes the
                            // composition, which cancels the remembered scope and would stop a
                            // pending refresh or toast.
                            onClose()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                ) {
                    Text(stringResource(R.string.widget_done))
                }
                // Cancel and dismissal both call onClose directly, so the edited text is dropped
                // rather than saved.
                TextButton(
                    onClick = onClose,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.cancel))
                }
            }
        }
    }
}
