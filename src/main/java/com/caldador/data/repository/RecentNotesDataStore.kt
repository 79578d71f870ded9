/*
 * Declares the recent_notes preferences DataStore as a Context extension.
 */
package com.caldador.data.repository

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.recentNotesDataStore by preferencesDataStore(name = "recent_notes")
