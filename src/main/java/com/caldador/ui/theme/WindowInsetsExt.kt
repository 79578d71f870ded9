/*
 * Adds padding equal to the system navigation bar insets.
 */
package com.caldador.ui.theme

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.Modifier

fun Modifier.caldaDorNavigationBarPadding(): Modifier = navigationBarsPadding()
