package com.caldador.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/** One scheme's worth of colors: the Material3 palette plus CaldaDor's extra surfaces. */
data class SchemePalette(
    val materialLight: ColorScheme? = null,
    val materialDark: ColorScheme? = null,
    val pageBackground: Color,
    val cardBackground: Color,
    val searchField: Color,
    val rhymeSheet: Color,
    val textSecondary: Color,
    val divider: Color,
    val primary: Color,
    val onPrimary: Color,
    val onBackground: Color,
    val isDark: Boolean,
)
