/*
 * Lets code that Hilt cannot inject directly fetch the app-wide SettingsRepository from the
 * singleton component.
 */
package com.caldador.di

import com.caldador.data.repository.SettingsRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppLocaleEntryPoint {
    fun settingsRepository(): SettingsRepository
}
