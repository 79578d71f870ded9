/*
 * Builds the app's Material color scheme and a set of extra note colors from the chosen
 * AppColorScheme, then provides both to the composable content. MATERIAL_YOU follows the
 * wallpaper-derived dynamic colors on Android 12 and later, with light or dark following the
 * system setting. On older versions it falls back to the default palette. Every other choice goes
 * through paletteFor. The extra colors travel through LocalNotesColors, so screens read them from
 * the composition instead of from MaterialTheme.
 */
package com.caldador.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import com.caldador.domain.model.AppColorScheme

/**
 * Used only as the initial value of LocalNotesColors, so code read outside CaldaDorTheme still
 * gets the default palette's colors.
 */
private val defaultPalette = paletteFor(AppColorScheme.SAMSUNG_LIGHT)

/**
 * A static composition local doesn't track individual reads, so providing a new value recomposes
 * the whole subtree. This suits colors that change only when the theme changes.
 */
val LocalNotesColors = staticCompositionLocalOf {
    NotesExtraColors(
        pageBackground = defaultPalette.pageBackground,
        cardBackground = defaultPalette.cardBackground,
        searchField = defaultPalette.searchField,
        rhymeSheet = defaultPalette.rhymeSheet,
        textSecondary = defaultPalette.textSecondary,
        divider = defaultPalette.divider
    )
}

@Composable
fun CaldaDorTheme(
    colorScheme: AppColorScheme = AppColorScheme.SAMSUNG_LIGHT,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val palette = when (colorScheme) {
        AppColorScheme.MATERIAL_YOU -> {
            // The dynamic color scheme functions need API level 31 (S), so older devices take the
            // else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val dynamic = if (isSystemInDarkTheme()) {
                    dynamicDarkColorScheme(context)
                } else {
                    dynamicLightColorScheme(context)
                }
                SchemePalette(
                    materialLight = if (isSystemInDarkTheme()) null else dynamic,
                    materialDark = if (isSystemInDarkTheme()) dynamic else null,
                    pageBackground = dynamic.background,
                    cardBackground = dynamic.surface,
                    searchField = dynamic.surfaceVariant,
                    rhymeSheet = dynamic.surface,
                    textSecondary = dynamic.onSurfaceVariant,
                    divider = dynamic.outlineVariant,
                    primary = dynamic.primary,
                    onPrimary = dynamic.onPrimary,
                    onBackground = dynamic.onBackground,
                    isDark = isSystemInDarkTheme()
                )
            } else {
                paletteFor(AppColorScheme.SAMSUNG_LIGHT)
            }
        }

        else -> paletteFor(colorScheme)
    }

    // Prefers a ready-made scheme carried by the palette, light first, and only converts the
    // palette fields when neither slot is set.
    val materialScheme = palette.materialLight ?: palette.materialDark
        ?: palette.toMaterialColorScheme()

    val extraColors = NotesExtraColors(
        pageBackground = palette.pageBackground,
        cardBackground = palette.cardBackground,
        searchField = palette.searchField,
        rhymeSheet = palette.rhymeSheet,
        textSecondary = palette.textSecondary,
        divider = palette.divider
    )

    MaterialTheme(
        colorScheme = materialScheme,
        typography = Typography
    ) {
        // Provided inside MaterialTheme, so content sees both the Material scheme and the extra
        // colors.
        CompositionLocalProvider(LocalNotesColors provides extraColors) {
            content()
        }
    }
}
