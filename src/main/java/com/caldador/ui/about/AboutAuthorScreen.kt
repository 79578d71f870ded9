/*
 * Shows the author card in a BackScreen. The music link, donate address and email come from string
 * resources and go to AuthorItemContent together with the URI handler, context and clipboard.
 */
package com.caldador.ui.about

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.ui.components.BackScreen

/** The author card under a top bar with back; links and addresses come from the author_* strings. */
@Composable
fun AboutAuthorScreen(onBack: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val musicUrl = stringResource(R.string.author_music_link)
    val donateAddr = stringResource(R.string.author_donate_address)
    val email = stringResource(R.string.author_email)
    // A single LazyColumn item lets a tall card scroll, and the Scaffold padding keeps it below
    // the top bar.
    BackScreen(title = stringResource(R.string.about_author), onBack = onBack) { padding ->
        LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
            item { AuthorItemContent(uriHandler, musicUrl, context, clipboard, donateAddr, email) }
        }
    }
}
