package com.caldador

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.caldador.domain.model.Note
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    @After fun close() = closeApps()

    @Test fun firstRunShowsOnboardingUntilFinished() {
        freshSettings(returning = false)
        launchApp().close()
        launchApp()
        compose.onNodeWithText(text(R.string.onboarding_next)).performClick()
        compose.onNodeWithText(text(R.string.onboarding_next)).performClick()
        compose.onNodeWithText(text(R.string.onboarding_start)).performClick()
        compose.settle()
        assertTrue(io { settings().settings.first().onboardingCompleted })
        compose.onAllNodesWithText(text(R.string.onboarding_start)).assertCountEquals(0)
        compose.onNodeWithText(text(R.string.notes_title)).assertExists()
    }

    @Test fun widgetExtrasOpenTheNoteInTheEditor() {
        freshSettings()
        val id = io { notes().upsert(Note(title = "T", content = "Hello line", createdAt = 0, updatedAt = 0)) }
        launchApp { putExtra("open_note_id", id) }
        compose.untilEditorShows("Hello line")
    }

    private fun button(id: Int) = compose.onNode(hasClickAction() and hasText(text(id)))

    @Test fun lockWithoutPinSetsOne() {
        freshSettings()
        io { settings().setLockEnabled(true) }
        launchApp()
        compose.onNodeWithText(text(R.string.pin_hint)).performTextInput("1234")
        button(R.string.set_pin).performClick()
        compose.settle()
        assertTrue(io { settings().settings.first().lockPinHash.isNotEmpty() })
        compose.onAllNodesWithText(text(R.string.pin_hint)).assertCountEquals(0)
    }

    @Test fun lockRefusesWrongPinAndUnlocksWithTheRightOne() {
        freshSettings()
        io { settings().setLockPin("1234"); settings().setLockEnabled(true) }
        launchApp()
        compose.onNodeWithText(text(R.string.pin_hint)).performTextInput("0000")
        button(R.string.unlock).performClick()
        compose.onNodeWithText(text(R.string.pin_wrong)).assertExists()
        compose.onNodeWithText(text(R.string.pin_hint)).performTextInput("1234")
        button(R.string.unlock).performClick()
        compose.onAllNodesWithText(text(R.string.pin_hint)).assertCountEquals(0)
    }
}
