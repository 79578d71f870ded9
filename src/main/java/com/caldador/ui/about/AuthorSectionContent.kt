/*
 * Shows the author block as three titled entries (a music link, a donation address and an email),
 * each value drawn in the primary color and tappable. Music and email taps go straight to the
 * passed UriHandler. A donation tap goes to openDonate, which tries installed wallet apps first,
 * then a payment URI, and copies the address when needed. Every platform handle comes in as a
 * parameter, so the composable keeps no state of its own.
 */
package com.caldador.ui.about

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldador.R

@Composable
internal fun ColumnScope.AuthorSectionContent(
    uriHandler: UriHandler,
    musicUrl: String,
    context: Context,
    clipboard: ClipboardManager,
    donateAddr: String,
    email: String
) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(stringResource(R.string.author_line_1))

        Text(
            text = stringResource(R.string.author_music_title),
            modifier = Modifier.padding(top = 12.dp),
            fontWeight = FontWeight.SemiBold
        )
        // The shown text and the opened URI are the same string, so musicUrl must be a complete
        // URI the handler can open.
        Text(
            text = musicUrl,
            modifier = Modifier
                .padding(top = 4.dp)
                .clickable { uriHandler.openUri(musicUrl) },
            color = MaterialTheme.colorScheme.primary
        )

        Text(
            text = stringResource(R.string.author_donate_title),
            modifier = Modifier.padding(top = 12.dp),
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = donateAddr,
            modifier = Modifier
                .padding(top = 4.dp)
                .clickable { openDonate(context, clipboard, donateAddr, uriHandler) },
            color = MaterialTheme.colorScheme.primary
        )

        Text(
            text = stringResource(R.string.author_email_title),
            modifier = Modifier.padding(top = 12.dp),
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = email,
            modifier = Modifier
                .padding(top = 4.dp)
                .clickable { openMail(uriHandler, email) },
            color = MaterialTheme.colorScheme.primary
        )
    }
}

// Launches an OKX wallet app and copies the address; without one, tries an ethereum: link and copies on failure.
private fun openDonate(context: Context, clipboard: ClipboardManager, donateAddr: String, uriHandler: UriHandler) {
    val pm = context.packageManager
    // The any call stops at the first package that launches. An app that is not installed gives a
    // null intent, and a failed startActivity becomes false through runCatching, so either case
    // moves on to the next package name.
    val opened = listOf("com.okx.wallet", "com.okinc.okex.gp").any { pkg ->
        pm.getLaunchIntentForPackage(pkg)?.let { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            runCatching { context.startActivity(intent); true }.getOrDefault(false)
        } == true
    }
    if (opened) {
        // The address is copied only once the app has opened, so the user can paste it there.
        clipboard.setText(AnnotatedString(donateAddr))
        Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show()
    } else {
        val deepLink = "ethereum:$donateAddr@196"
        try {
            uriHandler.openUri(deepLink)
        } catch (_: Exception) {
            clipboard.setText(AnnotatedString(donateAddr))
            Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }
    }
}

private fun openMail(uriHandler: UriHandler, email: String) {
    // The email is appended to mailto: unchanged, so it must already be a bare address.
    uriHandler.openUri("mailto:$email")
}
