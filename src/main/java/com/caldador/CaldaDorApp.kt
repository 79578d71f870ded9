/*
 * Starts the application: Hilt injects the WorkManager worker factory, and onCreate applies the
 * stored app language before any screen is shown.
 */
package com.caldador

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.caldador.di.AppLocaleEntryPoint
import com.caldador.util.AppLocale
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

@HiltAndroidApp(Application::class)
class CaldaDorApp : Hilt_CaldaDorApp(), Configuration.Provider {
    @Inject lateinit var workerFactory: HiltWorkerFactory

    /**
     * WorkManager reads this on demand; workerFactory is lateinit and is set by Hilt during
     * super.onCreate, so reading it earlier throws.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // The stored app language applies before the first screen is drawn.
        val settingsRepository = EntryPointAccessors.fromApplication(this, AppLocaleEntryPoint::class.java).settingsRepository()
        // runBlocking holds the main thread until the settings flow gives its first value.
        AppLocale.apply(runBlocking { settingsRepository.settings.first() }.appLanguage)
    }
}
