/*
 * Wraps Material 3's TopAppBar and overrides only the container colour, so the bar's other colours
 * follow the theme; actions are empty unless given.
 */
package com.caldador.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

/** The app's top bar: a one-line title over the caller's background color. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CaldaDorTopBar(
    title: String,
    containerColor: Color,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Long titles end in an ellipsis instead of wrapping, so the bar keeps a single line of
    // height.
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = navigationIcon,
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = containerColor),
    )
}
