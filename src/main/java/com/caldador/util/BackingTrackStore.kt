/*
 * Persists each note's backing-track URI, name, volume and loop flag in one private
 * SharedPreferences file, keyed by a field prefix plus the note id. A note id of 0 is never
 * stored: saves and clear do nothing, and loads return null, 100 or false.
 */
package com.caldador.util

import android.content.Context

/** Сохраняет выбранную минусовку для каждой заметки. */
object BackingTrackStore {
    private const val PREFS = "backing_tracks"

    fun save(context: Context, noteId: Long, uri: String, displayName: String) {
        if (noteId == 0L) return
        prefs(context).edit()
            .putString(keyUri(noteId), uri)
            .putString(keyName(noteId), displayName)
            .apply()
    }

    /**
     * Returns null when the URI is missing or blank; a missing name becomes an empty string.
     */
    fun load(context: Context, noteId: Long): Pair<String, String>? {
        if (noteId == 0L) return null
        val p = prefs(context)
        val uri = p.getString(keyUri(noteId), null) ?: return null
        if (uri.isBlank()) return null
        val name = p.getString(keyName(noteId), "") ?: ""
        return uri to name
    }

    fun loadVolume(context: Context, noteId: Long): Int {
        if (noteId == 0L) return 100
        return prefs(context).getInt(keyVolume(noteId), 100)
    }

    fun saveVolume(context: Context, noteId: Long, volume: Int) {
        if (noteId == 0L) return
        // Clamped before storing, e.g. 120 is saved as 100.
        prefs(context).edit().putInt(keyVolume(noteId), volume.coerceIn(0, 100)).apply()
    }

    fun loadLoop(context: Context, noteId: Long): Boolean {
        if (noteId == 0L) return false
        return prefs(context).getBoolean(keyLoop(noteId), false)
    }

    fun saveLoop(context: Context, noteId: Long, loop: Boolean) {
        if (noteId == 0L) return
        prefs(context).edit().putBoolean(keyLoop(noteId), loop).apply()
    }

    fun clear(context: Context, noteId: Long) {
        if (noteId == 0L) return
        // Removes all four keys of the note in one edit; apply writes to disk asynchronously.
        prefs(context).edit()
            .remove(keyUri(noteId))
            .remove(keyName(noteId))
            .remove(keyVolume(noteId))
            .remove(keyLoop(noteId))
            .apply()
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * All notes share one file, so the prefix separates fields, e.g. note 42 uses "uri_42",
     * "name_42", "vol_42" and "loop_42".
     */
    private fun keyUri(noteId: Long) = "uri_$noteId"
    private fun keyName(noteId: Long) = "name_$noteId"
    private fun keyVolume(noteId: Long) = "vol_$noteId"
    private fun keyLoop(noteId: Long) = "loop_$noteId"
}
