/*
 * Keeps per-widget state in one private SharedPreferences file. Each value is keyed by the app
 * widget id, so several widget instances never share a draft, linked note, status or paper choice.
 * Writes use apply, which updates the in-memory values at once and saves them to disk later.
 */
package com.caldador.widget

import android.content.Context
import android.content.SharedPreferences

/** Черновик и связанная заметка на каждый экземпляр виджета. */
object WidgetDraftStore {
    private const val PREFS = "widget_drafts"

    fun draft(context: Context, appWidgetId: Int): String =
        prefs(context).getString(keyDraft(appWidgetId), "").orEmpty()

    fun saveDraft(context: Context, appWidgetId: Int, text: String) {
        prefs(context).edit().putString(keyDraft(appWidgetId), text).apply()
    }

    fun linkedNoteId(context: Context, appWidgetId: Int): Long =
        prefs(context).getLong(keyLinked(appWidgetId), 0L)

    fun saveLinkedNoteId(context: Context, appWidgetId: Int, noteId: Long) {
        prefs(context).edit().putLong(keyLinked(appWidgetId), noteId).apply()
    }

    fun statusMessage(context: Context, appWidgetId: Int): String =
        prefs(context).getString(keyStatus(appWidgetId), "").orEmpty()

    fun saveStatus(context: Context, appWidgetId: Int, message: String) {
        prefs(context).edit().putString(keyStatus(appWidgetId), message).apply()
    }

    /**
     * -1 is the read default, so a missing or negative ordinal yields null, meaning no paper was
     * saved for this widget.
     */
    fun paperColorOrdinal(context: Context, appWidgetId: Int): Int? =
        prefs(context).getInt(keyPaperColor(appWidgetId), -1).takeIf { it >= 0 }

    fun paperPatternOrdinal(context: Context, appWidgetId: Int): Int? =
        prefs(context).getInt(keyPaperPattern(appWidgetId), -1).takeIf { it >= 0 }

    fun savePaper(context: Context, appWidgetId: Int, colorOrdinal: Int, patternOrdinal: Int) {
        prefs(context).edit()
            .putInt(keyPaperColor(appWidgetId), colorOrdinal)
            .putInt(keyPaperPattern(appWidgetId), patternOrdinal)
            .apply()
    }

    /** Очистить лист: черновик, связанную заметку и статус. */
    fun clearSheet(context: Context, appWidgetId: Int) {
        // Writes empty and zero values instead of removing keys. Reads treat these the same as
        // missing keys, because draft and status default to an empty string and the linked id
        // defaults to 0. The paper keys are left as they are.
        prefs(context).edit()
            .putString(keyDraft(appWidgetId), "")
            .putLong(keyLinked(appWidgetId), 0L)
            .putString(keyStatus(appWidgetId), "")
            .apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Example: widget 42 keeps its draft under draft_42 and its color under paper_color_42.
     */
    private fun keyDraft(id: Int) = "draft_$id"
    private fun keyLinked(id: Int) = "linked_$id"
    private fun keyStatus(id: Int) = "status_$id"
    private fun keyPaperColor(id: Int) = "paper_color_$id"
    private fun keyPaperPattern(id: Int) = "paper_pattern_$id"
}
