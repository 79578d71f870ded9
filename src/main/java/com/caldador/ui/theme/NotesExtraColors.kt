package com.caldador.ui.theme

import androidx.compose.ui.graphics.Color

/** Extra semantic colors the Material3 ColorScheme doesn't carry. */
data class NotesExtraColors(
    val pageBackground: Color,   // screen bg
    val cardBackground: Color,   // card / panel
    val searchField: Color,      // search field background
    val rhymeSheet: Color,       // rhyme sheet surface
    val textSecondary: Color,
    val divider: Color,
)
