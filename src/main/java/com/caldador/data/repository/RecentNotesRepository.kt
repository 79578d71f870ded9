/*
 * Keeps a capped, most-recent-first list of note ids in a preferences DataStore. recordOpened
 * rewrites it and recentNoteIds re-emits it on every change. Both read it through decode, so
 * entries that fail to parse are dropped silently.
 */
package com.caldador.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray

/** Stores the most recently opened note ids (most recent first) as a JSON array. */
@Singleton
class RecentNotesRepository @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val dataStore = context.recentNotesDataStore

    val recentNoteIds: Flow<List<Long>> =
        dataStore.data.map { prefs -> decode(prefs[KEY_RECENT] ?: "[]") }

    suspend fun recordOpened(noteId: Long) {
        // Ids of zero or below are never stored, matching decode, which also discards them on
        // read.
        if (noteId <= 0L) return
        dataStore.edit { prefs ->
            val list = decode(prefs[KEY_RECENT] ?: "[]").toMutableList()
            list.remove(noteId)          // de-dupe, move to front
            list.add(0, noteId)
            // Trims from the oldest end: with 12 ids stored, opening a new note pushes the list to
            // 13 and drops the last one.
            while (list.size > MAX) list.removeAt(list.lastIndex)
            prefs[KEY_RECENT] = encode(list)
        }
    }

    private fun encode(ids: List<Long>): String =
        JSONArray().apply { ids.forEach { put(it) } }.toString()

    private fun decode(json: String): List<Long> =
        runCatching {
            val arr = JSONArray(json)
            // Entries that are not numbers fall back to -1 and, like zero or negative ids, are
            // skipped; JSON that fails to parse yields an empty list.
            buildList { for (i in 0 until arr.length()) arr.optLong(i, -1L).takeIf { it > 0 }?.let(::add) }
        }.getOrDefault(emptyList())

    companion object {
        private const val MAX = 12
        private val KEY_RECENT = stringPreferencesKey("recent_note_ids_json")
    }
}
