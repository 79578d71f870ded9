package com.caldador.domain.model

/**
 * Настройки пользователя.
 */
data class UserSettings(
    /**
     * Цветовая схема экрана «Список песен». При [splitListEditorThemes] = false
     * это также схема редактора.
     */
    val colorScheme: AppColorScheme = AppColorScheme.SAMSUNG_LIGHT,
    /**
     * Активна, когда [splitListEditorThemes] = true. Редактор берёт её через
     * [editorTheme], так же как [paperColor] через [editorPaper].
     */
    val editorColorScheme: AppColorScheme = AppColorScheme.SAMSUNG_LIGHT,
    /**
     * Мастер-переключатель независимых тем: false — один общий [colorScheme]
     * для списка и редактора (default), true — редактор использует
     * [editorColorScheme].
     */
    val splitListEditorThemes: Boolean = false,
    /**
     * Цвет бумаги и визуальный паттерн задаются независимо, а парой их
     * собирает [editorPaper].
     */
    val paperColor: PaperColor = PaperColor.CREAM,
    val paperPattern: PaperPattern = PaperPattern.PLAIN,
    val editorFontSize: EditorFontSize = EditorFontSize.MEDIUM,
    val editorFontFamily: EditorFontFamily = EditorFontFamily.ROBOTO,
    val appLanguage: AppLanguage = AppLanguage.RU,
    val defaultRhymeLanguage: RhymeLanguage = RhymeLanguage.RU,
    val rhymeMinEnding: Int = 2,
    val rhymeUseStress: Boolean = true,
    /** Включена ли подсветка в редакторе. */
    val rhymeHighlightEnabled: Boolean = true,
    val rhymeHapticEnabled: Boolean = true,
    val autoVerseLabels: Boolean = false,
    /** Предпочтение меток куплетов. */
    val verseLabelMode: VerseLabelMode = VerseLabelMode.OFF,
    val keepScreenOn: Boolean = false,
    val lockEnabled: Boolean = false,
    val lockPinHash: String = "",
    /** Палитра подсветки рифм в редакторе. */
    val rhymeHighlightPalette: RhymeHighlightPalette = RhymeHighlightPalette.CLASSIC,

    /** Подсвечивать повторяющиеся слова в стихе. */
    val highlightRepetitions: Boolean = true,
    /** Подсвечивать слабые рифмы. */
    val highlightWeakRhymes: Boolean = true,
    /** Показывать схему рифмовки. */
    val showRhymeScheme: Boolean = false,
    /** Нумеровать строки в редакторе. */
    val showLineNumbers: Boolean = false,
    /** Режим метра, OFF по умолчанию. */
    val meterType: MeterType = MeterType.OFF,
    /** Подсвечивать ассонанс. */
    val highlightAssonance: Boolean = false,
    /** Подсвечивать аллитерацию. */
    val highlightAlliteration: Boolean = false,
    /** Скорость темпа прочтения: секунд на строку. */
    val readingSecondsPerLine: Int = 5,

    /** Прошёл ли пользователь вводный гайд. Default false. */
    val onboardingCompleted: Boolean = false,

    /** Мастер-флаг автосохранения текста. */
    val autoSaveEnabled: Boolean = true,
    /** Период автосохранения, в минутах. */
    val autoSaveIntervalMinutes: Int = 5,
    /** Флаг планировщика фонового бэкапа. */
    val autoBackupEnabled: Boolean = false,
    /**
     * SAF tree-URI папки фонового бэкапа (`ACTION_OPEN_DOCUMENT_TREE`)
     * либо "" (не выбрана).
     */
    val autoBackupFolderUri: String = "",
    /** Период фоновых бэкапов, в часах. */
    val autoBackupIntervalHours: Int = 24,
) {
    /** Тема экрана «Список песен» — всегда [colorScheme]. */
    fun listTheme(): AppColorScheme = colorScheme

    /** Тема редактора: [editorColorScheme] при split-режиме, иначе общая [colorScheme]. */
    fun editorTheme(): AppColorScheme =
        if (splitListEditorThemes) editorColorScheme else colorScheme

    /**
     * Сборный фон редактора из пары независимых колонок: цвет + паттерн
     * одним токеном.
     */
    fun editorPaper(): EditorPaper = EditorPaper.from(paperColor, paperPattern)
}
