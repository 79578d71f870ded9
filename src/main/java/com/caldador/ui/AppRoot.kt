package com.caldador.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.caldador.ui.lock.PinLockScreen
import com.caldador.ui.onboarding.OnboardingScreen
import com.caldador.ui.settings.SettingsViewModel
import com.caldador.ui.theme.CaldaDorTheme
import com.caldador.util.AppLocale

/**
 * Entry composable that decides which top-level screen to show:
 *  - onboarding (first run)
 *  - lock screen (if lock is enabled and not yet unlocked this session)
 *  - the main app
 *
 * It also applies the persisted per-app language and color scheme.
 */
@Composable
fun AppRoot(
    openNoteId: Long = 0L,
    autoVoice: Boolean = false,
) {
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val settings by settingsViewModel.settings.collectAsStateWithLifecycle()
    // Starts locked on every fresh composition; only a correct PIN or setting a new one flips it.
    var unlocked by remember { mutableStateOf(false) }

    // Apply per-app language whenever it changes.
    LaunchedEffect(settings.appLanguage) { AppLocale.apply(settings.appLanguage) }

    CaldaDorTheme(colorScheme = settings.colorScheme) {
        // Order matters: onboarding is checked before the lock, so a first run never shows the PIN
        // screen even if lockEnabled is already true.
        when {
            !settings.onboardingCompleted -> OnboardingScreen(
                onFinished = { settingsViewModel.completeOnboarding() },
            )
            // unlocked lives in remember, not saved state, so it resets to false whenever AppRoot
            // leaves composition or the activity is recreated, forcing the lock screen again. An
            // empty lockPinHash means no PIN exists yet, so the screen asks to set one instead of
            // verifying.
            settings.lockEnabled && !unlocked -> PinLockScreen(
                hasPin = settings.lockPinHash.isNotEmpty(),
                verifyPin = { pin ->
                    val ok = settingsViewModel.verifyPin(pin)
                    if (ok) unlocked = true
                    ok
                },
                onSetPin = { pin ->
                    settingsViewModel.setLockPin(pin)
                    settingsViewModel.setLockEnabled(true)
                    unlocked = true
                },
            )
            else -> CaldaDorAppContent(openNoteId = openNoteId, autoVoice = autoVoice)
        }
    }
}
