/*
 * Editor typefaces, each pairing a display title with a font file name.
 */
package com.caldador.domain.model

enum class EditorFontFamily(val title: String, val assetFile: String) {
    ROBOTO("Roboto", "Roboto.ttf"),
    PT_SANS("PT Sans", "PTSans.ttf"),
    PT_SERIF("PT Serif", "PTSerif.ttf"),
    MERRIWEATHER("Merriweather", "Merriweather.ttf"),
    MONTSERRAT("Montserrat", "Montserrat.ttf"),
    RUBIK("Rubik", "Rubik.ttf"),
    NUNITO("Nunito", "Nunito.ttf"),
    CAVEAT("Рукопись Caveat", "Caveat.ttf"),
    JETBRAINS_MONO("JetBrains Mono", "JetBrainsMono.ttf"),
    MARCK_SCRIPT("Marck Script", "MarckScript.ttf"),
    FIRA_SANS("Fira Sans", "FiraSans.ttf"),
    LITERATA("Literata", "Literata.ttf"),
    OSWALD("Oswald", "Oswald.ttf"),
    COMFORTAA("Comfortaa", "Comfortaa.ttf"),
    PLAYFAIR("Playfair Display", "PlayfairDisplay.ttf"),
    SOURCE_CODE("Source Code", "SourceCodePro.ttf");

    companion object {
        /**
         * An out-of-range ordinal such as -1 or 16 falls back to ROBOTO; entry order therefore
         * fixes which font a saved number selects.
         */
        fun fromOrdinal(ordinal: Int): EditorFontFamily =
            entries.getOrElse(ordinal) { ROBOTO }
    }
}
