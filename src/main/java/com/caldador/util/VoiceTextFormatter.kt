/*
 * Formats dictated text for a recording session: a one-time tag prefix and closing punctuation.
 */
package com.caldador.util

/** Логика постановки текста от голоса в сессию записи. */
object VoiceTextFormatter {
    fun sessionPrefix(alreadyTagged: Boolean): String =
        if (!alreadyTagged) "[голос] " else ""

    /** Закрываем предложение точкой, если в конце нет завершающего знака. */
    fun finishPhrase(text: String): String {
        // For example, "hi" becomes "hi. ", "ok?" becomes "ok? " and blank input becomes "".
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return ""
        if (trimmed.last() in ".!?…") return "$trimmed "
        return "$trimmed. "
    }
}
