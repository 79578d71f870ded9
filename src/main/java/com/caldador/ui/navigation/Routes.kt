/*
 * Route patterns for navigation, with builders that fill the patterns in with concrete values.
 */
package com.caldador.ui.navigation

object Routes {
    const val NOTES = "notes"
    const val SETTINGS = "settings"
    const val HELP = "help"
    const val ABOUT_AUTHOR = "about_author"
    /**
     * noteId is a path segment, while autoVoice follows ? as a query argument.
     */
    const val EDITOR = "editor/{noteId}?autoVoice={autoVoice}"
    const val DRAWING = "drawing/{noteId}"

    /**
     * Fills in EDITOR, for example editor(5) gives "editor/5?autoVoice=false".
     */
    fun editor(noteId: Long, autoVoice: Boolean = false): String =
        "editor/$noteId?autoVoice=$autoVoice"

    fun drawing(noteId: Long): String = "drawing/$noteId"
}
