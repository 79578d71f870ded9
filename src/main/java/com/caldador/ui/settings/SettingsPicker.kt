/*
 * Eight settings choices; ordinals and entries follow this declaration order.
 */
package com.caldador.ui.settings

internal enum class SettingsPicker {
    COLOR_SCHEME, EDITOR_COLOR_SCHEME, PAPER_COLOR, PAPER_PATTERN, FONT_SIZE, FONT_FAMILY, VERSE_LABEL, APP_LANGUAGE
}
