/*
 * Turns each AppColorScheme choice into a SchemePalette of ten values, then converts that palette
 * into a Material 3 ColorScheme. Data goes one way: a scheme enters paletteFor, and the palette it
 * returns goes to toMaterialColorScheme. Only nine of the palette's colours reach the ColorScheme.
 * The container, error and outline roles are derived at conversion time, not stored per scheme.
 * The palette's isDark flag picks the light or dark builder and the strength of the derived
 * alphas. Both functions are pure, keep no state, and can be called in any order or repeatedly.
 */
package com.caldador.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import com.caldador.domain.model.AppColorScheme

/**
 * Because this when is an expression with no else branch, it must name every AppColorScheme entry;
 * a new entry will not compile until it gets a branch here. Each call that reaches a branch
 * constructs a new SchemePalette.
 */
internal fun paletteFor(scheme: AppColorScheme): SchemePalette = when (scheme) {
    // A light palette in which cardBackground, searchField and rhymeSheet share one value.
    // MATERIAL_YOU returns this palette too, so any edit here changes both schemes.
    AppColorScheme.SAMSUNG_LIGHT -> SchemePalette(
        primary             = Color(0xFF1E88E5),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFF2F2F2),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFFFFFF),
        divider             = Color(0xFFE0E0E0),
        textSecondary       = Color(0xFF757575),
        onBackground        = Color(0xFF1A1A1A),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // isDark is true here, so conversion uses darkColorScheme and the stronger 0.28 and 0.35
    // container alphas. Like most dark palettes, it sets onPrimary to a colour value instead of
    // Color.White.
    AppColorScheme.SAMSUNG_DARK -> SchemePalette(
        primary             = Color(0xFF64B5F6),
        onPrimary           = Color(0xFF0D1B2A),
        pageBackground      = Color(0xFF1B1B1B),
        cardBackground      = Color(0xFF2D2D2D),
        searchField         = Color(0xFF383838),
        divider             = Color(0xFF404040),
        textSecondary       = Color(0xFF9E9E9E),
        onBackground        = Color(0xFFF5F5F5),
        rhymeSheet          = Color(0xFF303030),
        isDark              = true
    )

    // This light palette follows the same pattern as SAMSUNG_LIGHT. cardBackground, searchField
    // and rhymeSheet share one value, and pageBackground differs from them.
    AppColorScheme.OCEAN -> SchemePalette(
        primary             = Color(0xFF0277BD),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFE3F2FD),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFFFFFF),
        divider             = Color(0xFFB3E5FC),
        textSecondary       = Color(0xFF546E7A),
        onBackground        = Color(0xFF01579B),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // onBackground is reused by toMaterialColorScheme as onSurface, onPrimaryContainer and
    // onErrorContainer. So it is drawn over cardBackground and the translucent containers as well
    // as over pageBackground.
    AppColorScheme.FOREST -> SchemePalette(
        primary             = Color(0xFF2E7D32),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFE8F5E9),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFFFFFF),
        divider             = Color(0xFFC8E6C9),
        textSecondary       = Color(0xFF558B2F),
        onBackground        = Color(0xFF1B5E20),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // textSecondary becomes onSurfaceVariant and searchField becomes surfaceVariant, so these two
    // values are read as a text-on-background pair.
    AppColorScheme.SUNSET -> SchemePalette(
        primary             = Color(0xFFE65100),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFFFF3E0),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFFFFFF),
        divider             = Color(0xFFFFE0B2),
        textSecondary       = Color(0xFF8D6E63),
        onBackground        = Color(0xFF4E342E),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // divider becomes outline unchanged and outlineVariant at alpha 0.65, so this one value sets
    // both outline roles.
    AppColorScheme.LAVENDER -> SchemePalette(
        primary             = Color(0xFF8E24AA),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFF3E5F5),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFFFFFF),
        divider             = Color(0xFFE1BEE7),
        textSecondary       = Color(0xFF7B1FA2),
        onBackground        = Color(0xFF4A148C),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // The divider, textSecondary and onBackground values match those in JAPAN_SAKURA. Each branch
    // builds its own palette, so editing one does not change the other.
    AppColorScheme.ROSE -> SchemePalette(
        primary             = Color(0xFFC2185B),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFFCE4EC),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFFFFFF),
        divider             = Color(0xFFF8BBD9),
        textSecondary       = Color(0xFFAD1457),
        onBackground        = Color(0xFF880E4F),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // Its primary value is the same as JAPAN_ZEN's primary. The schemes still differ in every
    // other background role.
    AppColorScheme.SLATE -> SchemePalette(
        primary             = Color(0xFF455A64),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFECEFF1),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFFFFFF),
        divider             = Color(0xFFCFD8DC),
        textSecondary       = Color(0xFF607D8B),
        onBackground        = Color(0xFF263238),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // Unlike most light palettes here, cardBackground, searchField and rhymeSheet share a value
    // other than pure white. Its pageBackground matches JAPAN_ZEN's.
    AppColorScheme.SEPIA -> SchemePalette(
        primary             = Color(0xFF6D4C41),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFEFEBE9),
        cardBackground      = Color(0xFFFFF8E1),
        searchField         = Color(0xFFFFF8E1),
        divider             = Color(0xFFD7CCC8),
        textSecondary       = Color(0xFF795548),
        onBackground        = Color(0xFF3E2723),
        rhymeSheet          = Color(0xFFFFF8E1),
        isDark              = false
    )

    // A dark palette whose onPrimary equals its pageBackground, and whose searchField equals
    // rhymeSheet.
    AppColorScheme.MIDNIGHT -> SchemePalette(
        primary             = Color(0xFF58A6FF),
        onPrimary           = Color(0xFF0D1117),
        pageBackground      = Color(0xFF0D1117),
        cardBackground      = Color(0xFF161B22),
        searchField         = Color(0xFF21262D),
        divider             = Color(0xFF30363D),
        textSecondary       = Color(0xFF8B949E),
        onBackground        = Color(0xFFE6EDF3),
        rhymeSheet          = Color(0xFF21262D),
        isDark              = true
    )

    // ── Cartoon ───────────────────────────────────────────────────────────────

    AppColorScheme.CARTOON_POP -> SchemePalette(
        primary             = Color(0xFFFF5722),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFFFF59D),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFE1F5FE),
        divider             = Color(0xFFFFCC80),
        textSecondary       = Color(0xFF5D4037),
        onBackground        = Color(0xFF3E2723),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // A light palette in which cardBackground and rhymeSheet share a value but searchField
    // differs. The surfaceVariant role therefore does not match the card surface.
    AppColorScheme.CARTOON_CANDY -> SchemePalette(
        primary             = Color(0xFFE91E63),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFF8BBD9),
        cardBackground      = Color(0xFFFFF0F6),
        searchField         = Color(0xFFE1BEE7),
        divider             = Color(0xFFF48FB1),
        textSecondary       = Color(0xFF6A1B9A),
        onBackground        = Color(0xFF4A148C),
        rhymeSheet          = Color(0xFFFFF0F6),
        isDark              = false
    )

    // ── Pixel Art / Videojuegos ───────────────────────────────────────────────

    AppColorScheme.PIXEL_RETRO -> SchemePalette(
        primary             = Color(0xFF76FF03),
        onPrimary           = Color(0xFF1B1F1A),
        pageBackground      = Color(0xFF1B1F1A),
        cardBackground      = Color(0xFF2D3328),
        searchField         = Color(0xFF3A4238),
        divider             = Color(0xFF4A5D3E),
        textSecondary       = Color(0xFF7CB342),
        onBackground        = Color(0xFFC5E1A5),
        rhymeSheet          = Color(0xFF2D3328),
        isDark              = true
    )

    // isDark is false even though every role is set explicitly, so roles not passed here come from
    // lightColorScheme defaults. primary, textSecondary and onBackground share one value;
    // onPrimary equals pageBackground, and searchField equals divider.
    AppColorScheme.PIXEL_GAMEBOY -> SchemePalette(
        primary             = Color(0xFF0F380F),
        onPrimary           = Color(0xFF9BBC0F),
        pageBackground      = Color(0xFF9BBC0F),
        cardBackground      = Color(0xFF8BAC0F),
        searchField         = Color(0xFF306230),
        divider             = Color(0xFF306230),
        textSecondary       = Color(0xFF0F380F),
        onBackground        = Color(0xFF0F380F),
        rhymeSheet          = Color(0xFF8BAC0F),
        isDark              = false
    )

    // primary, textSecondary and onBackground share one value, so colour does not separate
    // secondary text from body text. The three NEON branches differ only in primary, divider,
    // textSecondary and onBackground.
    AppColorScheme.NEON_GREEN -> SchemePalette(
        primary             = Color(0xFF39FF14),
        onPrimary           = Color(0xFF000000),
        pageBackground      = Color(0xFF000000),   // negro puro
        cardBackground      = Color(0xFF050505),
        searchField         = Color(0xFF0B0B0B),
        divider             = Color(0xFF0F2A0A),
        textSecondary       = Color(0xFF39FF14),
        onBackground        = Color(0xFF39FF14),
        rhymeSheet          = Color(0xFF050505),
        isDark              = true
    )

    // Structured like NEON_GREEN: onPrimary, the backgrounds, searchField and rhymeSheet are
    // identical, and primary, textSecondary and onBackground again share one value.
    AppColorScheme.NEON_RED -> SchemePalette(
        primary             = Color(0xFFFF1744),
        onPrimary           = Color(0xFF000000),
        pageBackground      = Color(0xFF000000),   // negro puro
        cardBackground      = Color(0xFF050505),
        searchField         = Color(0xFF0B0B0B),
        divider             = Color(0xFF2A0A12),
        textSecondary       = Color(0xFFFF1744),
        onBackground        = Color(0xFFFF1744),
        rhymeSheet          = Color(0xFF050505),
        isDark              = true
    )

    // Unlike the other two NEON palettes, onBackground here differs from primary and
    // textSecondary, which share a value with each other.
    AppColorScheme.NEON_WHITE -> SchemePalette(
        primary             = Color(0xFFECECEC),
        onPrimary           = Color(0xFF000000),
        pageBackground      = Color(0xFF000000),   // negro puro
        cardBackground      = Color(0xFF050505),
        searchField         = Color(0xFF0B0B0B),
        divider             = Color(0xFF1F1F1F),
        textSecondary       = Color(0xFFECECEC),
        onBackground        = Color(0xFFFFFFFF),   // blanco puro
        rhymeSheet          = Color(0xFF050505),
        isDark              = true
    )

    // ── Japón / China ─────────────────────────────────────────────────────────

    AppColorScheme.JAPAN_SAKURA -> SchemePalette(
        primary             = Color(0xFFD81B60),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFFFF5F7),
        cardBackground      = Color(0xFFFFFFFF),
        searchField         = Color(0xFFFCE4EC),
        divider             = Color(0xFFF8BBD9),
        textSecondary       = Color(0xFFAD1457),
        onBackground        = Color(0xFF880E4F),
        rhymeSheet          = Color(0xFFFFFFFF),
        isDark              = false
    )

    // This palette reuses SLATE's primary and SEPIA's pageBackground. cardBackground and
    // rhymeSheet share a value distinct from searchField.
    AppColorScheme.JAPAN_ZEN -> SchemePalette(
        primary             = Color(0xFF455A64),
        onPrimary           = Color.White,
        pageBackground      = Color(0xFFEFEBE9),
        cardBackground      = Color(0xFFF5F5F0),
        searchField         = Color(0xFFE0E0D8),
        divider             = Color(0xFFBDBDBD),
        textSecondary       = Color(0xFF5D4037),
        onBackground        = Color(0xFF263238),
        rhymeSheet          = Color(0xFFF5F5F0),
        isDark              = false
    )

    // onPrimary is a colour value rather than Color.White, even though the palette is light.
    // cardBackground and rhymeSheet share a value, and searchField differs.
    AppColorScheme.CHINA_IMPERIAL -> SchemePalette(
        primary             = Color(0xFFC62828),
        onPrimary           = Color(0xFFFFEB3B),
        pageBackground      = Color(0xFFFFF8E1),
        cardBackground      = Color(0xFFFFECB3),
        searchField         = Color(0xFFFFE082),
        divider             = Color(0xFFFFB74D),
        textSecondary       = Color(0xFFBF360C),
        onBackground        = Color(0xFF4E342E),
        rhymeSheet          = Color(0xFFFFECB3),
        isDark              = false
    )

    // A dark palette, so toMaterialColorScheme uses the dark-mode error pair and alphas.
    // cardBackground and rhymeSheet share a value.
    AppColorScheme.SAMURAI -> SchemePalette(
        primary             = Color(0xFFD32F2F),
        onPrimary           = Color(0xFFFFE0B2),
        pageBackground      = Color(0xFF1A0A0A),
        cardBackground      = Color(0xFF2C1515),
        searchField         = Color(0xFF3D1F1F),
        divider             = Color(0xFF4E2727),
        textSecondary       = Color(0xFFB71C1C),
        onBackground        = Color(0xFFFFCCBC),
        rhymeSheet          = Color(0xFF2C1515),
        isDark              = true
    )

    // ── Utilidades ────────────────────────────────────────────────────────────

    AppColorScheme.AMOLED -> SchemePalette(
        primary             = Color(0xFF82B1FF),
        onPrimary           = Color(0xFF000000),
        pageBackground      = Color(0xFF000000),   // negro puro
        cardBackground      = Color(0xFF0A0A0A),
        searchField         = Color(0xFF141414),
        divider             = Color(0xFF1F1F1F),
        textSecondary       = Color(0xFF9E9E9E),
        onBackground        = Color(0xFFF5F5F5),
        rhymeSheet          = Color(0xFF0D0D0D),
        isDark              = true
    )

    // This branch calls paletteFor again with SAMSUNG_LIGHT, and the recursion stops after one
    // step because that branch builds its palette directly. No colour is derived from the device
    // here, so this choice looks the same as SAMSUNG_LIGHT.
    AppColorScheme.MATERIAL_YOU -> paletteFor(AppColorScheme.SAMSUNG_LIGHT)
}

// ── Conversión a Material ColorScheme ────────────────────────────────────────

internal fun SchemePalette.toMaterialColorScheme(): ColorScheme {
    // copy replaces the alpha rather than scaling it. An opaque primary becomes alpha 0.28 in dark
    // mode or 0.14 in light mode, a translucent tint over whatever surface lies beneath.
    val primaryContainer   = primary.copy(alpha = if (isDark) 0.28f else 0.14f)
    // Because the container is only a faint tint over the surface, its text uses onBackground
    // rather than onPrimary, which is paired with solid primary.
    val onPrimaryContainer = onBackground
    // The error colours ignore the palette and depend only on isDark. Every light scheme gets one
    // error pair, and every dark scheme gets the other.
    val errorBase          = if (isDark) Color(0xFFF2B8B5) else Color(0xFFB3261E)
    val errorOnColor       = if (isDark) Color(0xFF601410) else Color.White
    // As with primaryContainer, the alpha is replaced: 0.35 in dark mode, 0.18 in light mode.
    // onErrorContainer also reuses onBackground.
    val errorContainerBase = errorBase.copy(alpha = if (isDark) 0.35f else 0.18f)
    // outline uses divider as it is. outlineVariant is divider with its alpha set to 0.65, so an
    // opaque divider at alpha 1.0 becomes 0.65.
    val outlineVariantCol  = divider.copy(alpha = 0.65f)
    val outlineCol         = divider

    // Both builders get identical arguments. isDark only chooses which library defaults fill the
    // roles not passed here, such as secondary, tertiary and the inverse colours. rhymeSheet is
    // passed to neither builder, so changing it never changes the returned ColorScheme.
    return if (isDark) darkColorScheme(
        primary                = primary,
        onPrimary              = onPrimary,
        primaryContainer       = primaryContainer,
        onPrimaryContainer     = onPrimaryContainer,
        background             = pageBackground,
        onBackground           = onBackground,
        surface                = cardBackground,
        onSurface              = onBackground,
        surfaceVariant         = searchField,
        onSurfaceVariant       = textSecondary,
        error                  = errorBase,
        onError                = errorOnColor,
        errorContainer         = errorContainerBase,
        onErrorContainer       = onBackground,
        outline                = outlineCol,
        outlineVariant         = outlineVariantCol
    ) else lightColorScheme(
        primary                = primary,
        onPrimary              = onPrimary,
        primaryContainer       = primaryContainer,
        onPrimaryContainer     = onPrimaryContainer,
        background             = pageBackground,
        onBackground           = onBackground,
        surface                = cardBackground,
        onSurface              = onBackground,
        surfaceVariant         = searchField,
        onSurfaceVariant       = textSecondary,
        error                  = errorBase,
        onError                = errorOnColor,
        errorContainer         = errorContainerBase,
        onErrorContainer       = onBackground,
        outline                = outlineCol,
        outlineVariant         = outlineVariantCol
    )
}
