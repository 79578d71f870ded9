/*
 * Persists the app's user preferences in a Preferences DataStore taken from the application
 * context, and exposes them as one reactive UserSettings stream. Reads go through the settings
 * flow, which turns each raw snapshot into a full UserSettings by filling defaults, clamping
 * numbers, falling back on out-of-range enum ordinals and migrating older keys. Writes go through
 * the suspend setters, which each change one or two keys inside one transaction via the private
 * edit helper. The setters clamp with the same ranges the reader applies. The lock PIN is kept
 * only as a prefixed SHA-256 hex digest, and verifyPin checks a candidate against it.
 */
package com.caldador.data.repository

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.caldador.domain.model.AppColorScheme
import com.caldador.domain.model.AppLanguage
import com.caldador.domain.model.EditorFontFamily
import com.caldador.domain.model.EditorFontSize
import com.caldador.domain.model.EditorPaper
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.PaperColor
import com.caldador.domain.model.PaperPattern
import com.caldador.domain.model.RhymeHighlightPalette
import com.caldador.domain.model.RhymeLanguage
import com.caldador.domain.model.UserSettings
import com.caldador.domain.model.VerseLabelMode

import dagger.hilt.android.qualifiers.ApplicationContext

import java.security.MessageDigest

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Held as a singleton so every caller reads and writes through the same DataStore instance.
 */
@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val dataStore: DataStore<Preferences> = context.dataStore

    /**
     * Emits a new UserSettings each time the stored preferences change; a missing key falls back
     * to its default, so a fresh install yields an all-default object rather than an error.
     */
    val settings: Flow<UserSettings> = dataStore.data.map { prefs ->
        val scheme = AppColorScheme.fromOrdinal(prefs[KEY_COLOR_SCHEME] ?: 0)
        // When editor_color_scheme was never written, the editor follows the main scheme; e.g.
        // color_scheme 2 with no editor key gives editor scheme 2, and with neither key both are
        // ordinal 0.
        val editorScheme = AppColorScheme.fromOrdinal(prefs[KEY_EDITOR_SCHEME] ?: (prefs[KEY_COLOR_SCHEME] ?: 0))
        val splitThemes = prefs[KEY_SPLIT_THEMES] ?: false
        // Migration: until paper_color is written, the color is derived from the older paper_style
        // value by matching its background against PaperColor entries, with CREAM when no entry
        // has that background.
        val paper = if (prefs[KEY_PAPER_COLOR] == null) {
            val legacy = EditorPaper.fromLegacyPaperStyle(prefs[KEY_PAPER_STYLE] ?: 0)
            PaperColor.entries.firstOrNull { it.background == legacy.background } ?: PaperColor.CREAM
        } else {
            PaperColor.fromOrdinal(prefs[KEY_PAPER_COLOR] ?: 0)
        }
        // Pattern migrates on its own key, so a user who has set a paper color but not a pattern
        // still gets the pattern from paper_style.
        val pattern = if (prefs[KEY_PAPER_PATTERN] != null) {
            // getOrElse turns a stored ordinal outside the enum's range into PLAIN instead of
            // throwing.
            PaperPattern.entries.getOrElse(prefs[KEY_PAPER_PATTERN] ?: 0) { PaperPattern.PLAIN }
        } else {
            val legacy = EditorPaper.fromLegacyPaperStyle(prefs[KEY_PAPER_STYLE] ?: 0)
            legacy.pattern
        }
        // The default ordinal here is 1, not 0, and a stored ordinal outside the range also
        // resolves to MEDIUM.
        val fontSize = EditorFontSize.entries.getOrElse(prefs[KEY_FONT_SIZE] ?: 1) { EditorFontSize.MEDIUM }
        val fontFamily = EditorFontFamily.fromOrdinal(prefs[KEY_FONT_FAMILY] ?: 0)
        val autoVerse = prefs[KEY_AUTO_VERSE] ?: false
        val keepScreenOn = prefs[KEY_KEEP_SCREEN] ?: false
        val appLanguage = AppLanguage.fromCode(prefs[KEY_APP_LANG])
        val rhymeLang = RhymeLanguage.fromCode(prefs[KEY_RHYME_LANG])
        // Clamped on read as well as on write, so a stored 7 reads as 5 and a stored 0 reads as 2.
        val rhymeMinEnding = (prefs[KEY_RHYME_MIN] ?: 2).coerceIn(2, 5)
        val rhymeUseStress = prefs[KEY_RHYME_STRESS] ?: true
        val rhymeHighlight = prefs[KEY_RHYME_HIGHLIGHT] ?: true
        val rhymeHaptic = prefs[KEY_RHYME_HAPTIC] ?: true
        val verseMode = run {
            val modes = VerseLabelMode.entries
            val raw = prefs[KEY_VERSE_MODE] ?: 0
            val mode = modes.getOrElse(raw) { VerseLabelMode.OFF }
            // Migrate legacy key: if only old boolean was set, map to ON_BREAK
            if (prefs[KEY_AUTO_VERSE] == true && mode == VerseLabelMode.OFF) {
                VerseLabelMode.ON_BREAK
            } else {
                mode
            }
        }
        val lockEnabled = prefs[KEY_LOCK_ENABLED] ?: false
        // An empty string stands for "no PIN set"; verifyPin returns false against it.
        val lockPinHash = prefs[KEY_LOCK_PIN] ?: ""
        val rhymeHighlightPalette = RhymeHighlightPalette.fromOrdinal(prefs[KEY_RHYME_PALETTE] ?: 0)
        val highlightRepetitions = prefs[KEY_HIGHLIGHT_REPETITIONS] ?: true
        val highlightWeakRhymes = prefs[KEY_HIGHLIGHT_WEAK] ?: true
        val showRhymeScheme = prefs[KEY_SHOW_RHYME_SCHEME] ?: false
        val showLineNumbers = prefs[KEY_SHOW_LINE_NUMBERS] ?: false
        val meterType = MeterType.entries.getOrElse(prefs[KEY_METER_TYPE] ?: 0) { MeterType.OFF }
        val highlightAssonance = prefs[KEY_HIGHLIGHT_ASSONANCE] ?: false
        val highlightAlliteration = prefs[KEY_HIGHLIGHT_ALLITERATION] ?: false
        // Reading pace is bounded to 2..15 seconds per line, default 5, matching
        // setReadingSecondsPerLine.
        val readingSecondsPerLine = (prefs[KEY_READING_SECONDS] ?: 5).coerceIn(2, 15)
        val onboardingCompleted = prefs[KEY_ONBOARDING_DONE] ?: false
        val autoSaveEnabled = prefs[KEY_AUTOSAVE_ENABLED] ?: true
        // Only 3, 5, 10 or 15 minutes survive; any other stored value reads as 5.
        val autoSaveIntervalMinutes = normalizeAutoSaveInterval(prefs[KEY_AUTOSAVE_INTERVAL] ?: 5)
        val autoBackupEnabled = prefs[KEY_AUTO_BACKUP] ?: false
        val autoBackupFolderUri = prefs[KEY_AUTO_BACKUP_URI] ?: ""
        // Backup interval is bounded to 6..168 hours, default 24, matching
        // setAutoBackupIntervalHours.
        val autoBackupIntervalHours = (prefs[KEY_AUTO_BACKUP_INTERVAL] ?: 24).coerceIn(6, 168)
        UserSettings(
            colorScheme = scheme,
            editorColorScheme = editorScheme,
            splitListEditorThemes = splitThemes,
            paperColor = paper,
            paperPattern = pattern,
            editorFontSize = fontSize,
            editorFontFamily = fontFamily,
            appLanguage = appLanguage,
            defaultRhymeLanguage = rhymeLang,
            rhymeMinEnding = rhymeMinEnding,
            rhymeUseStress = rhymeUseStress,
            rhymeHighlightEnabled = rhymeHighlight,
            rhymeHapticEnabled = rhymeHaptic,
            autoVerseLabels = autoVerse,
            verseLabelMode = verseMode,
            keepScreenOn = keepScreenOn,
            lockEnabled = lockEnabled,
            lockPinHash = lockPinHash,
            rhymeHighlightPalette = rhymeHighlightPalette,
            highlightRepetitions = highlightRepetitions,
            highlightWeakRhymes = highlightWeakRhymes,
            showRhymeScheme = showRhymeScheme,
            showLineNumbers = showLineNumbers,
            meterType = meterType,
            highlightAssonance = highlightAssonance,
            highlightAlliteration = highlightAlliteration,
            readingSecondsPerLine = readingSecondsPerLine,
            onboardingCompleted = onboardingCompleted,
            autoSaveEnabled = autoSaveEnabled,
            autoSaveIntervalMinutes = autoSaveIntervalMinutes,
            autoBackupEnabled = autoBackupEnabled,
            autoBackupFolderUri = autoBackupFolderUri,
            autoBackupIntervalHours = autoBackupIntervalHours,
        )
    }

    /**
     * Enum settings are stored by ordinal, so reordering or inserting entries in these enums
     * changes what existing stored values mean.
     */
    suspend fun setColorScheme(scheme: AppColorScheme) = edit { it[KEY_COLOR_SCHEME] = scheme.ordinal }

    suspend fun setEditorColorScheme(scheme: AppColorScheme) = edit { it[KEY_EDITOR_SCHEME] = scheme.ordinal }

    suspend fun setSplitThemes(enabled: Boolean) = edit { it[KEY_SPLIT_THEMES] = enabled }

    suspend fun setPaperColor(color: PaperColor) = edit { it[KEY_PAPER_COLOR] = color.ordinal }

    suspend fun setPaperPattern(pattern: PaperPattern) = edit { it[KEY_PAPER_PATTERN] = pattern.ordinal }

    suspend fun setFontSize(size: EditorFontSize) = edit { it[KEY_FONT_SIZE] = size.ordinal }

    suspend fun setFontFamily(family: EditorFontFamily) = edit { it[KEY_FONT_FAMILY] = family.ordinal }

    /**
     * Turning labels off forces the mode to OFF; turning them on only lifts OFF to ON_BREAK and
     * leaves an earlier non-OFF mode as it was. Both keys change in one edit, so collectors never
     * see them disagree.
     */
    suspend fun setAutoVerseLabels(enabled: Boolean) = edit {
        it[KEY_AUTO_VERSE] = enabled
        if (!enabled) {
            it[KEY_VERSE_MODE] = VerseLabelMode.OFF.ordinal
        } else if ((it[KEY_VERSE_MODE] ?: 0) == VerseLabelMode.OFF.ordinal) {
            it[KEY_VERSE_MODE] = VerseLabelMode.ON_BREAK.ordinal
        }
    }

    /**
     * Choosing any mode other than OFF also sets the old boolean to true, which keeps the reader's
     * migration branch from firing.
     */
    suspend fun setVerseLabelMode(mode: VerseLabelMode) = edit {
        it[KEY_VERSE_MODE] = mode.ordinal
        // Keep legacy key in sync for compatibility
        it[KEY_AUTO_VERSE] = mode != VerseLabelMode.OFF
    }

    suspend fun setKeepScreenOn(enabled: Boolean) = edit { it[KEY_KEEP_SCREEN] = enabled }

    suspend fun setAppLanguage(language: AppLanguage) = edit { it[KEY_APP_LANG] = language.code }

    suspend fun setRhymeLanguage(language: RhymeLanguage) = edit { it[KEY_RHYME_LANG] = language.code }

    /**
     * Out-of-range input is clamped before storage, e.g. 9 is stored as 5 and 1 as 2.
     */
    suspend fun setRhymeMinEnding(minEnding: Int) =
        edit { it[KEY_RHYME_MIN] = minEnding.coerceIn(2, 5) }

    suspend fun setRhymeUseStress(useStress: Boolean) = edit { it[KEY_RHYME_STRESS] = useStress }

    suspend fun setRhymeHighlight(enabled: Boolean) = edit { it[KEY_RHYME_HIGHLIGHT] = enabled }

    suspend fun setRhymeHaptic(enabled: Boolean) = edit { it[KEY_RHYME_HAPTIC] = enabled }

    suspend fun setLockEnabled(enabled: Boolean) = edit { it[KEY_LOCK_ENABLED] = enabled }

    /**
     * Only the digest is persisted; the plain PIN is not written.
     */
    suspend fun setLockPin(pin: String) = edit { it[KEY_LOCK_PIN] = hashPin(pin) }

    /**
     * Not suspend and reads nothing itself: the caller passes the stored hash, typically
     * lockPinHash from a collected UserSettings, and the candidate is hashed the same way
     * setLockPin hashes before the strings are compared.
     */
    fun verifyPin(storedHash: String, pin: String): Boolean =
        storedHash.isNotEmpty() && storedHash == hashPin(pin)

    suspend fun setRhymeHighlightPalette(palette: RhymeHighlightPalette) =
        edit { it[KEY_RHYME_PALETTE] = palette.ordinal }

    suspend fun setHighlightRepetitions(enabled: Boolean) = edit { it[KEY_HIGHLIGHT_REPETITIONS] = enabled }

    suspend fun setHighlightWeakRhymes(enabled: Boolean) = edit { it[KEY_HIGHLIGHT_WEAK] = enabled }

    suspend fun setShowRhymeScheme(enabled: Boolean) = edit { it[KEY_SHOW_RHYME_SCHEME] = enabled }

    suspend fun setShowLineNumbers(enabled: Boolean) = edit { it[KEY_SHOW_LINE_NUMBERS] = enabled }

    suspend fun setMeterType(type: MeterType) = edit { it[KEY_METER_TYPE] = type.ordinal }

    suspend fun setHighlightAssonance(enabled: Boolean) = edit { it[KEY_HIGHLIGHT_ASSONANCE] = enabled }

    suspend fun setHighlightAlliteration(enabled: Boolean) = edit { it[KEY_HIGHLIGHT_ALLITERATION] = enabled }

    suspend fun setReadingSecondsPerLine(seconds: Int) =
        edit { it[KEY_READING_SECONDS] = seconds.coerceIn(2, 15) }

    suspend fun setOnboardingCompleted(completed: Boolean) = edit { it[KEY_ONBOARDING_DONE] = completed }

    suspend fun setAutoSaveEnabled(enabled: Boolean) = edit { it[KEY_AUTOSAVE_ENABLED] = enabled }

    /**
     * Any value other than 3, 5, 10 or 15 is stored as 5.
     */
    suspend fun setAutoSaveIntervalMinutes(minutes: Int) =
        edit { it[KEY_AUTOSAVE_INTERVAL] = normalizeAutoSaveInterval(minutes) }

    suspend fun setAutoBackupEnabled(enabled: Boolean) = edit { it[KEY_AUTO_BACKUP] = enabled }

    /**
     * The URI string is trimmed before it is stored, so surrounding whitespace never reaches the
     * stored value.
     */
    suspend fun setAutoBackupFolderUri(uri: String) = edit { it[KEY_AUTO_BACKUP_URI] = uri.trim() }

    suspend fun setAutoBackupIntervalHours(hours: Int) =
        edit { it[KEY_AUTO_BACKUP_INTERVAL] = hours.coerceIn(6, 168) }

    /**
     * The string names are the keys on disk; renaming one leaves the old value unread and the
     * setting back at its default.
     */
    companion object {
        private val KEY_COLOR_SCHEME = intPreferencesKey("color_scheme")
        private val KEY_EDITOR_SCHEME = intPreferencesKey("editor_color_scheme")
        private val KEY_SPLIT_THEMES = booleanPreferencesKey("split_themes")
        /**
         * paper_style is only read, as a fallback for paper color and pattern; no setter here
         * writes it.
         */
        private val KEY_PAPER_STYLE = intPreferencesKey("paper_style")
        private val KEY_PAPER_COLOR = intPreferencesKey("paper_color")
        private val KEY_PAPER_PATTERN = intPreferencesKey("paper_pattern")
        private val KEY_FONT_SIZE = intPreferencesKey("font_size")
        private val KEY_FONT_FAMILY = intPreferencesKey("font_family")
        private val KEY_AUTO_VERSE = booleanPreferencesKey("auto_verse_labels")
        private val KEY_VERSE_MODE = intPreferencesKey("verse_label_mode")
        private val KEY_KEEP_SCREEN = booleanPreferencesKey("keep_screen_on")
        private val KEY_APP_LANG = stringPreferencesKey("app_language")
        private val KEY_RHYME_LANG = stringPreferencesKey("rhyme_lang")
        private val KEY_RHYME_MIN = intPreferencesKey("rhyme_min_ending")
        private val KEY_RHYME_STRESS = booleanPreferencesKey("rhyme_use_stress")
        private val KEY_RHYME_HIGHLIGHT = booleanPreferencesKey("rhyme_highlight")
        private val KEY_RHYME_HAPTIC = booleanPreferencesKey("rhyme_haptic")
        private val KEY_LOCK_ENABLED = booleanPreferencesKey("lock_enabled")
        private val KEY_LOCK_PIN = stringPreferencesKey("lock_pin_hash")
        private val KEY_RHYME_PALETTE = intPreferencesKey("rhyme_palette")
        private val KEY_HIGHLIGHT_REPETITIONS = booleanPreferencesKey("highlight_repetitions")
        private val KEY_HIGHLIGHT_WEAK = booleanPreferencesKey("highlight_weak_rhymes")
        private val KEY_SHOW_RHYME_SCHEME = booleanPreferencesKey("show_rhyme_scheme")
        private val KEY_SHOW_LINE_NUMBERS = booleanPreferencesKey("show_line_numbers")
        private val KEY_METER_TYPE = intPreferencesKey("meter_type")
        private val KEY_HIGHLIGHT_ASSONANCE = booleanPreferencesKey("highlight_assonance")
        private val KEY_HIGHLIGHT_ALLITERATION = booleanPreferencesKey("highlight_alliteration")
        private val KEY_READING_SECONDS = intPreferencesKey("reading_seconds_per_line")
        private val KEY_ONBOARDING_DONE = booleanPreferencesKey("onboarding_completed")
        private val KEY_AUTOSAVE_ENABLED = booleanPreferencesKey("auto_save_enabled")
        private val KEY_AUTOSAVE_INTERVAL = intPreferencesKey("auto_save_interval_minutes")
        private val KEY_AUTO_BACKUP = booleanPreferencesKey("auto_backup_enabled")
        private val KEY_AUTO_BACKUP_URI = stringPreferencesKey("auto_backup_folder_uri")
        private val KEY_AUTO_BACKUP_INTERVAL = intPreferencesKey("auto_backup_interval_hours")

        /**
         * Shared by the reader and the setter so both apply the same whitelist; e.g. 10 stays 10,
         * 7 becomes 5.
         */
        private fun normalizeAutoSaveInterval(minutes: Int): Int =
            when (minutes) {
                3, 5, 10, 15 -> minutes
                else -> 5
            }
    }

    /**
     * Prepends the fixed "caldador:" prefix, takes SHA-256 and renders each of the 32 bytes as two
     * lowercase hex digits, giving 64 characters; changing the prefix or algorithm would make
     * every stored hash stop matching.
     */
    private fun hashPin(pin: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest("caldador:$pin".toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * All setters funnel through here: dataStore.edit applies the block as one atomic transaction
     * and suspends until it is written, and an error raised during the write reaches the calling
     * setter.
     */
    private suspend fun edit(block: (MutablePreferences) -> Unit) {
        dataStore.edit { block(it) }
    }
}
