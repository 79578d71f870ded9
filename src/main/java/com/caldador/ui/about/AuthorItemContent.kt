/*
 * Wraps AuthorSectionContent in a SettingsSectionCard titled with the about_author string, for use
 * as one item of a lazy list. It forwards its six arguments in the same order, so callers supply
 * every link, address and platform handle.
 */
package com.caldador.ui.about

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.ui.components.SettingsSectionCard

@Composable
internal fun LazyItemScope.AuthorItemContent(
    uriHandler: UriHandler,
    musicUrl: String,
    context: Context,
    clipboard: ClipboardManager,
    donateAddr: String,
    email: String
) {
    SettingsSectionCard(stringResource(R.string.about_author)) {
        AuthorSectionContent(
            uriHandler, musicUrl, context, clipboard, donateAddr, email
        )
    }
}
