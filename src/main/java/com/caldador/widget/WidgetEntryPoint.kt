/*
 * Lets code that Hilt cannot inject, such as widget callbacks, get the singleton note and settings
 * repositories from the application component.
 */
package com.caldador.widget

import com.caldador.data.repository.NoteRepository
import com.caldador.data.repository.SettingsRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    fun noteRepository(): NoteRepository
    fun settingsRepository(): SettingsRepository
}
