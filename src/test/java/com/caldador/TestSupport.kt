package com.caldador

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caldador.data.repository.dataStore
import com.caldador.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** The real CaldaDorApp that Robolectric starts from the manifest, with its Hilt graph. */
val app: CaldaDorApp get() = ApplicationProvider.getApplicationContext()
private val graph get() = EntryPointAccessors.fromApplication(app, WidgetEntryPoint::class.java)
fun notes() = graph.noteRepository()
fun settings() = graph.settingsRepository()

fun <T> io(block: suspend () -> T): T = runBlocking { block() }

/**
 * The settings DataStore is a process-wide singleton that outlives each test's application, so every
 * test starts from cleared settings; [returning] = a user past onboarding.
 */
fun freshSettings(returning: Boolean = true) = io {
    // FileProvider also keeps its roots in a static cache: the first test's directories.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    app.dataStore.edit { it.clear() }
    if (returning) settings().setOnboardingCompleted(true)
}

private val started = mutableListOf<ActivityScenario<*>>()

/** Starts MainActivity as the launcher does, with optional extras. */
fun launchApp(extras: Intent.() -> Unit = {}): ActivityScenario<MainActivity> = launch(Intent(app, MainActivity::class.java).apply(extras))

fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch<A>(intent).also { started += it }

/** Closes the activities a test started, so that no composition of theirs keeps the next test's UI from idling. */
fun closeApps() {
    started.forEach { it.close() }
    started.clear()
}

/** Lets writes that the app hands to background threads (DataStore, Room) land and the UI follow. */
fun ComposeTestRule.settle() = repeat(20) {
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idle()
    waitForIdle()
}

/** Waits up to 5 s for [condition], running meanwhile what background work posts back to the main thread. */
fun ComposeTestRule.until(condition: () -> Boolean) = waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/** Waits until the editor's text field holds [content]: the opened note has loaded. */
fun ComposeTestRule.untilEditorShows(content: String) =
    until { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == content } }

fun text(id: Int): String = app.getString(id)
