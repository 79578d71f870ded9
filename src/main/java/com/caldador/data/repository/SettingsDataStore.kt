/*
 * One Preferences DataStore file named "settings", reached as an extension on any Context.
 */
package com.caldador.data.repository

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.dataStore by preferencesDataStore(name = "settings")
