/*
 * Wraps a secondary screen in a Scaffold whose top bar and body both use the theme's
 * pageBackground, so the bar blends into the page; content gets the Scaffold's inner padding and
 * has to apply it.
 */
package com.caldador.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.caldador.R
import com.caldador.ui.theme.LocalNotesColors

/** A secondary screen: CaldaDorTopBar with the title and a back arrow over the page background. */
@Composable
fun BackScreen(title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    val notesColors = LocalNotesColors.current
    Scaffold(
        topBar = {
            CaldaDorTopBar(
                title = title,
                containerColor = notesColors.pageBackground,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The icon's description comes from cd_back for screen readers, and a tap
                        // on it calls onBack.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
                    }
                },
            )
        },
        containerColor = notesColors.pageBackground,
        content = content,
    )
}
