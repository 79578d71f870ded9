package com.caldador.ui.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldador.R
import com.caldador.data.repository.NoteRepository
import com.caldador.data.repository.SettingsRepository
import com.caldador.domain.model.AppColorScheme
import com.caldador.domain.model.AppLanguage
import com.caldador.domain.model.EditorFontFamily
import com.caldador.domain.model.EditorFontSize
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.PaperColor
import com.caldador.domain.model.PaperPattern
import com.caldador.domain.model.RhymeHighlightPalette
import com.caldador.domain.model.RhymeLanguage
import com.caldador.domain.model.UserSettings
import com.caldador.domain.model.VerseLabelMode
import com.caldador.util.AppLocale
import com.caldador.util.AutoBackupRunner
import com.caldador.util.BackupManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Every setter launches on viewModelScope and returns the Job, so callers never suspend. Each
 * write comes back to the UI through the settings flow, not through a return value.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext val appContext: Context,
    private val settingsRepository: SettingsRepository,
    private val noteRepository: NoteRepository
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream alive for 5 seconds after the last collector
     * leaves, so a brief unsubscribe such as a configuration change does not restart it.
     * The stored settings are read once up front, so the first frame never shows defaults.
     */
    val settings: StateFlow<UserSettings> = settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), runBlocking { settingsRepository.settings.first() })

    /**
     * Null means there is no message to show. The UI resets it with clearBackupMessage after
     * displaying it.
     */
    private val _backupMessage = MutableStateFlow<String?>(null)
    val backupMessage: StateFlow<String?> = _backupMessage.asStateFlow()

    init {
        viewModelScope.launch {
            // Applies the stored interface language on every emission, including the first one, so
            // the locale is restored at startup and also follows changes that bypass
            // setAppLanguage.
            settingsRepository.settings.collect { s -> AppLocale.apply(s.appLanguage) }
        }
        // Only a change of the auto-backup switch or interval re-enqueues the work (re-enqueuing stops a running backup).
        viewModelScope.launch {
            settingsRepository.settings.distinctUntilChangedBy { it.autoBackupEnabled to it.autoBackupIntervalHours }
                .collect(SettingsViewModelCollector(this@SettingsViewModel))
        }
    }

    /** Ручное резервное копирование заметок в папку автоархивации. */
    fun runAutoBackupNow() = viewModelScope.launch {
        // Uses first() on the repository flow and not settings.value, because the StateFlow may
        // still hold the UserSettings() default before its first real emission.
        // A manual run backs up even while the scheduled auto-backup is off.
        val s = settingsRepository.settings.first().copy(autoBackupEnabled = true)
        val result = AutoBackupRunner.run(appContext, noteRepository, s)
        // The success value is passed as the format argument of backup_saved.
        result.onSuccess { _backupMessage.value = appContext.getString(R.string.backup_saved, it) }
        // Prefers the failure's own message and falls back to the generic backup_error string only
        // when the message is null.
        result.onFailure { _backupMessage.value = it.message ?: appContext.getString(R.string.backup_error) }
    }

    fun clearBackupMessage() { _backupMessage.value = null }

    fun setColorScheme(scheme: AppColorScheme) = viewModelScope.launch { settingsRepository.setColorScheme(scheme) }
    fun setEditorColorScheme(scheme: AppColorScheme) = viewModelScope.launch { settingsRepository.setEditorColorScheme(scheme) }
    fun setSplitThemes(enabled: Boolean) = viewModelScope.launch { settingsRepository.setSplitThemes(enabled) }
    fun setPaperColor(color: PaperColor) = viewModelScope.launch { settingsRepository.setPaperColor(color) }
    fun setPaperPattern(pattern: PaperPattern) = viewModelScope.launch { settingsRepository.setPaperPattern(pattern) }
    fun setFontSize(size: EditorFontSize) = viewModelScope.launch { settingsRepository.setFontSize(size) }
    fun setFontFamily(family: EditorFontFamily) = viewModelScope.launch { settingsRepository.setFontFamily(family) }

    /** Меняет язык интерфейса и применяет его ко всему приложению сразу. */
    fun setAppLanguage(language: AppLanguage) = viewModelScope.launch {
        settingsRepository.setAppLanguage(language)
        // Applies the locale right after the write instead of waiting for the collector in init.
        // Applying the same language a second time when that emission arrives is harmless.
        AppLocale.apply(language)
    }
    fun setRhymeLanguage(language: RhymeLanguage) = viewModelScope.launch { settingsRepository.setRhymeLanguage(language) }
    fun setRhymeMinEnding(minEnding: Int) = viewModelScope.launch { settingsRepository.setRhymeMinEnding(minEnding) }
    fun setRhymeUseStress(useStress: Boolean) = viewModelScope.launch { settingsRepository.setRhymeUseStress(useStress) }
    fun setRhymeHighlight(enabled: Boolean) = viewModelScope.launch { settingsRepository.setRhymeHighlight(enabled) }
    /** Вибро-отклик по выбранной рифме. */
    fun setRhymeHaptic(enabled: Boolean) = viewModelScope.launch { settingsRepository.setRhymeHaptic(enabled) }
    /** Палитра подсветки рифм. */
    fun setRhymeHighlightPalette(palette: RhymeHighlightPalette) = viewModelScope.launch { settingsRepository.setRhymeHighlightPalette(palette) }
    /** Подсветка повторов слов. */
    fun setHighlightRepetitions(enabled: Boolean) = viewModelScope.launch { settingsRepository.setHighlightRepetitions(enabled) }
    /** Подсветка слабых рифм. */
    fun setHighlightWeakRhymes(enabled: Boolean) = viewModelScope.launch { settingsRepository.setHighlightWeakRhymes(enabled) }
    /** Схема рифмовки (АБАБ/ABAB). */
    fun setShowRhymeScheme(enabled: Boolean) = viewModelScope.launch { settingsRepository.setShowRhymeScheme(enabled) }
    /** Нумерация строк. */
    fun setShowLineNumbers(enabled: Boolean) = viewModelScope.launch { settingsRepository.setShowLineNumbers(enabled) }
    /** Тип стихотворного размера. */
    fun setMeterType(type: MeterType) = viewModelScope.launch { settingsRepository.setMeterType(type) }
    /** Ассонансы/созвучия. */
    fun setHighlightAssonance(enabled: Boolean) = viewModelScope.launch { settingsRepository.setHighlightAssonance(enabled) }
    /** Аллитерация. */
    fun setHighlightAlliteration(enabled: Boolean) = viewModelScope.launch { settingsRepository.setHighlightAlliteration(enabled) }
    /** Автоматические метки куплетов или строф. */
    fun setAutoVerseLabels(enabled: Boolean) = viewModelScope.launch { settingsRepository.setAutoVerseLabels(enabled) }
    fun setVerseLabelMode(mode: VerseLabelMode) = viewModelScope.launch { settingsRepository.setVerseLabelMode(mode) }
    /** Не давать экрану гаснуть. */
    fun setKeepScreenOn(enabled: Boolean) = viewModelScope.launch { settingsRepository.setKeepScreenOn(enabled) }
    /** Удаляет заметки из корзины навсегда. */
    fun purgeNow() = viewModelScope.launch { noteRepository.emptyTrash() }
    /** Блокировка доступа PIN-кодом. */
    fun setLockEnabled(enabled: Boolean) = viewModelScope.launch { settingsRepository.setLockEnabled(enabled) }
    /**
     * The raw PIN is passed through unchanged; verifyPin compares against lockPinHash, so storing
     * and hashing are handled in the repository.
     */
    fun setLockPin(pin: String) = viewModelScope.launch { settingsRepository.setLockPin(pin) }
    /** Проверка PIN-кода по сохранённому хешу. */
    fun verifyPin(pin: String): Boolean = settingsRepository.verifyPin(settings.value.lockPinHash, pin)
    /** Автосохранение. */
    fun setAutoSaveEnabled(enabled: Boolean) = viewModelScope.launch { settingsRepository.setAutoSaveEnabled(enabled) }
    fun setAutoSaveIntervalMinutes(minutes: Int) = viewModelScope.launch { settingsRepository.setAutoSaveIntervalMinutes(minutes) }
    /** Авто-резервная копия. */
    fun setAutoBackupEnabled(enabled: Boolean) = viewModelScope.launch { settingsRepository.setAutoBackupEnabled(enabled) }
    fun setAutoBackupFolderUri(uri: String) = viewModelScope.launch { settingsRepository.setAutoBackupFolderUri(uri) }
    fun setAutoBackupIntervalHours(hours: Int) = viewModelScope.launch { settingsRepository.setAutoBackupIntervalHours(hours) }
    /** Секунд на строку при чтении. */
    fun setReadingSecondsPerLine(seconds: Int) = viewModelScope.launch { settingsRepository.setReadingSecondsPerLine(seconds) }

    /** Отмечает онбординг пройденным. */
    fun completeOnboarding() = viewModelScope.launch { settingsRepository.setOnboardingCompleted(true) }

    /**
     * The caller supplies the Context here, while runAutoBackupNow uses the injected application
     * context.
     */
    fun backup(context: Context, uri: Uri) = viewModelScope.launch {
        // Takes a single snapshot of the notes with first(); notes added while the backup is being
        // written are not included.
        val notes = noteRepository.observeAllNotes().first()
        runCatching { withContext(Dispatchers.IO) { BackupManager.createBackup(context, notes, uri) } }
            .onFailure { _backupMessage.value = it.message ?: appContext.getString(R.string.backup_error) }
    }

    /**
     * Hands the URI and the note repository to performRestore on viewModelScope; if the ViewModel
     * is cleared first, the restore coroutine is cancelled with it. A bad zip shows an error.
     */
    fun restore(context: Context, uri: Uri) = viewModelScope.launch {
        runCatching { performRestore(context, uri, noteRepository) }
            .onFailure { _backupMessage.value = it.message ?: appContext.getString(R.string.backup_error) }
    }
}
