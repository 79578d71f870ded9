/*
 * Hosts the Compose tree and feeds it the note id and voice flag from the newest launch intent,
 * whether that intent started the activity or arrived later.
 */
package com.caldador

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import com.caldador.ui.AppRoot
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Compose state, so replacing it in onNewIntent recomposes the content.
     */
    private val launchIntent = mutableStateOf(Intent())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchIntent.value = intent
        setContent {
            val intent = launchIntent.value
            // key(intent) rebuilds AppRoot for each new intent and drops its remembered state;
            // absent extras read as 0L and false.
            key(intent) {
                AppRoot(
                    openNoteId = intent.getLongExtra("open_note_id", 0L),
                    autoVoice = intent.getBooleanExtra("auto_voice", false),
                )
            }
        }
    }

    // Widget taps reuse this activity (NEW_TASK | CLEAR_TOP); their note opens all the same.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        launchIntent.value = intent
    }
}
