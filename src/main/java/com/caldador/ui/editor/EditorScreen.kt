/*
 * Renders the note editor from EditorViewModel's flows. It shows a top bar, a sideways-scrolling
 * row of undo, redo and menus, and optional backing track, drum and ink panels. Below them come a
 * page with the poetry gutter, the styled text field and an ink layer, then the rhyme bar and
 * overlays for song structure and reading. User actions go to view model methods, many through
 * small action objects remembered per view model. Which panels, sheets and dialogs are open is
 * kept here, while note text, drum, drawing and voice state come from the view model.
 * drawPaperPattern paints the paper under the text at the same scroll and line height.
 */
package com.caldador.ui.editor

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.caldador.R
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.EditorPaper
import com.caldador.domain.model.PaperPattern
import com.caldador.domain.model.PoetryStanzaTemplate
import com.caldador.domain.model.SongTemplate
import com.caldador.domain.model.TextFolder
import com.caldador.domain.model.VerseSectionLabel
import com.caldador.ui.components.CaldaDorBottomSheet
import com.caldador.ui.components.CaldaDorDimens
import com.caldador.ui.rhymes.RhymeCompactBar
import com.caldador.ui.theme.rememberEditorFontFamily
import com.caldador.util.EditorDisplayText
import com.caldador.util.RichFormatStyle
import com.caldador.util.SongStructureHelper
import com.caldador.util.VoiceDictationHelper
import java.text.DateFormat
import java.util.Date
import kotlin.math.roundToInt

/** The note editor: a Box over a Column (top bar, controls, panels, gutter and text, rhymes). */
@Composable
fun EditorScreen(onBack: () -> Unit, autoVoice: Boolean, viewModel: EditorViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // The State object is kept as well as the delegated value: PlaceholderContent receives
    // stateHolder itself, so its remember keys can leave the state out and typing does not rebuild
    // it.
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    val state by stateHolder
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val drumRunning by viewModel.drumRunning.collectAsStateWithLifecycle()
    val backingTrack by viewModel.backingTrack.collectAsStateWithLifecycle()
    val folders by viewModel.folders.collectAsStateWithLifecycle()
    val versions by viewModel.versions.collectAsStateWithLifecycle()
    // The paper supplies the background, text, hint and line colours and the pattern for
    // everything below.
    val paper = settings.editorPaper()
    val font = rememberEditorFontFamily(settings.editorFontFamily)
    val fontSize = settings.editorFontSize.sizeSp.sp
    // One and a half times the font size, e.g. 18 gives 27; the text field, the gutter and the
    // paper pattern all space their lines by this value, so they stay aligned.
    val lineHeightSp = settings.editorFontSize.sizeSp * 3 / 2

    // Each action object is remembered against the view model, so it is made once per view model
    // and the same instance reaches the children on every recomposition.
    val undo = remember(viewModel) { UndoText(viewModel) }
    val redo = remember(viewModel) { RedoText(viewModel) }
    val onContentChange = remember(viewModel) { OnContentChange(viewModel) }
    val setWordDrag = remember(viewModel) { SetWordDragSelection(viewModel) }
    val endWordDrag = remember(viewModel) { EndWordDragSelection(viewModel) }
    val stressIndexFor = remember(viewModel) { StressIndexFor(viewModel) }
    val insertChorus = remember(viewModel) { InsertChorusBlockAction(viewModel) }
    val insertCouplet = remember(viewModel) { InsertCoupletBlockAction(viewModel) }
    val insertDivider = remember(viewModel) { InsertSectionDividerAction(viewModel) }
    val duplicate = remember(viewModel) { DuplicateSelectionOrLineAction(viewModel) }
    val placeholder = remember(paper, lineHeightSp, fontSize, font) {
        PlaceholderContent(paper, lineHeightSp, fontSize, font, stateHolder)
    }

    // Plain remember, not rememberSaveable: open panels, sheets and dialogs close after a
    // configuration change, unlike autoVoiceDone below.
    var showBackingTrack by remember { mutableStateOf(false) }
    var showDrumMachine by remember { mutableStateOf(false) }
    var confirmClearCanvas by remember { mutableStateOf(false) }
    var showStructure by remember { mutableStateOf(false) }
    var showVersions by remember { mutableStateOf(false) }
    var showMeta by remember { mutableStateOf(false) }
    // Holds the last text layout, which the word-drag selection reads through a lambda so it sees
    // the newest one; null until the field first lays out.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }

    // The system back gesture and the top-bar arrow both go through flushAndNavigateBack, which is
    // handed onBack instead of this screen calling it.
    BackHandler { viewModel.flushAndNavigateBack(onBack) }
    // Rebuilt when the context or the default rhyme language changes; its callbacks pass partial
    // and final results, errors and the listening flag straight to the view model.
    val voiceHelper = remember(context, settings.defaultRhymeLanguage) {
        VoiceDictationHelper(
            context, settings.defaultRhymeLanguage,
            viewModel::onVoicePartial, viewModel::onVoiceFinal, viewModel::onVoiceError, viewModel::setVoiceListening,
        )
    }
    // The old helper is handed to VoiceHelperDisposer as the effect's result, which runs when a
    // new helper replaces it or the screen leaves.
    DisposableEffect(voiceHelper) { VoiceHelperDisposer(voiceHelper) }
    // beginVoiceSession comes before start, so any callback from the helper arrives after the
    // session has begun.
    val startVoice = {
        viewModel.beginVoiceSession()
        voiceHelper.start()
    }
    // Only a refusal is handled; a grant does not start dictation, so the user taps the microphone
    // again.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) Toast.makeText(context, R.string.voice_permission_denied, Toast.LENGTH_SHORT).show()
    }
    val micGranted = {
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }
    // The mic button stops a running session; otherwise it checks availability, then permission,
    // then starts, so an unavailable recogniser shows a toast without asking for the microphone.
    val onVoice = {
        when {
            state.voiceListening -> voiceHelper.stop()
            !voiceHelper.isAvailable -> Toast.makeText(context, R.string.voice_not_available, Toast.LENGTH_SHORT).show()
            !micGranted() -> micPermission.launch(Manifest.permission.RECORD_AUDIO)
            else -> startVoice()
        }
    }
    // autoVoice starts dictation once the note has loaded.
    var autoVoiceDone by rememberSaveable { mutableStateOf(false) }
    // createdAt is 0 until the note loads, so this effect, keyed on it, waits for the load;
    // autoVoiceDone, saved across configuration changes, keeps dictation from starting a second
    // time.
    LaunchedEffect(state.createdAt) {
        if (autoVoice && !autoVoiceDone && state.createdAt != 0L) {
            autoVoiceDone = true
            onVoice()
        }
    }
    val clearVoiceError = remember(viewModel) { ClearVoiceErrorAction(viewModel) }
    // A cancelled pick gives null and changes nothing; the file's display name goes along with the
    // URI, or an empty string when the name cannot be read.
    val backingPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.onBackingTrackPicked(it, DocumentFile.fromSingleUri(context, it)?.name.orEmpty()) }
    }
    // The sample goes to the first custom pad, in DrumPad order, whose slot has no URI; a
    // cancelled pick, or all custom slots being taken, changes nothing.
    val customDrumPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val pad = DrumPad.entries.firstOrNull { it.isCustom && state.drumCustomSlots[it]?.uri == null }
        if (uri != null && pad != null) {
            viewModel.setCustomDrumSample(pad, uri, DocumentFile.fromSingleUri(context, uri)?.name.orEmpty())
        }
    }
    val toggleLineVoice = remember(viewModel) { ToggleLineVoiceRecordingAction(viewModel) }
    // Each error is shown once and then cleared, so the key returns to null and the same message
    // can show again later.
    LaunchedEffect(state.voiceError) {
        state.voiceError?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            clearVoiceError()
        }
    }

    // The window is found only when the view's context is itself an Activity; otherwise it is
    // null, and the keep-screen-on flag is neither set nor cleared.
    val window = (LocalView.current.context as? Activity)?.window
    // WindowFlagClearer is the effect's result, run when keepScreenOn or the window changes and
    // when the screen leaves composition.
    DisposableEffect(settings.keepScreenOn, window) {
        if (settings.keepScreenOn) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowFlagClearer(window)
    }
    // Uses the same show-then-clear pattern as the voice error, so a repeated toast message still
    // shows.
    LaunchedEffect(state.editorToast) {
        state.editorToast?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearEditorToast()
        }
    }

    val text = state.contentField.text
    // text is only a key here: meterBrokenLineIndices receives just the meter, so the view model
    // works from its own text, and the indices are recomputed when either the text or the meter
    // changes.
    val brokenLines = remember(text, settings.meterType) { viewModel.meterBrokenLineIndices(settings.meterType) }
    // The shown value is rebuilt from the plain text, spans and highlight settings on each
    // recomposition; copy puts contentField's composition range back, so the keyboard's word in
    // progress is kept.
    val display = EditorDisplayText.toTextFieldValue(
        plain = text,
        spans = state.formatSpans,
        selection = state.contentField.selection,
        baseColor = paper.textColor,
        baseFontFamily = font,
        fontSize = fontSize,
        rhymeHighlightEnabled = settings.rhymeHighlightEnabled,
        rhymeMinEnding = settings.rhymeMinEnding,
        rhymePalette = settings.rhymeHighlightPalette,
        highlightRepetitions = settings.highlightRepetitions,
        highlightWeakRhymes = settings.highlightWeakRhymes,
        highlightAssonance = settings.highlightAssonance,
        highlightAlliteration = settings.highlightAlliteration,
        meterType = settings.meterType,
        meterBrokenLines = brokenLines,
    ).copy(composition = state.contentField.composition)

    // The Box lets the structure sheet and the reading overlay be drawn over the whole column.
    Box(Modifier.fillMaxSize().background(paper.background)) {
        Column(Modifier.fillMaxSize()) {
            EditorTopBar(
                paper = paper,
                voiceListening = state.voiceListening,
                drumRunning = drumRunning,
                backingActive = backingTrack.isPlaying,
                showBackingTrack = true,
                onBack = { viewModel.flushAndNavigateBack(onBack) },
                onReading = { viewModel.setReadingMode(true) },
                onVoice = onVoice,
                onBackingTrack = { showBackingTrack = !showBackingTrack },
                onDrumMachine = { showDrumMachine = !showDrumMachine },
                onClearCanvas = { confirmClearCanvas = true },
                onDrawing = viewModel::toggleDrawingMode,
                showSongExports = true,
                onExportTxt = { viewModel.shareTxt(context) },
                onExportPlain = { viewModel.sharePlainText(context) },
                onExportPdf = { viewModel.sharePdf(context) },
                onExportDocx = { viewModel.shareDocx(context) },
                onExportLrc = { viewModel.shareLrc(context) },
                onExportSrt = { viewModel.shareSrt(context) },
            )
            // Scrolls sideways, since the buttons, menus and stats together can be wider than the
            // screen.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = undo, enabled = state.canUndoText) {
                    Icon(Icons.AutoMirrored.Filled.Undo, stringResource(R.string.undo), tint = paper.textColor)
                }
                IconButton(onClick = redo, enabled = state.canRedoText) {
                    Icon(Icons.AutoMirrored.Filled.Redo, stringResource(R.string.redo), tint = paper.textColor)
                }
                // Only this menu passes onOpen: a format snapshot is taken when it opens, before
                // any style is picked.
                EditorMenu(stringResource(R.string.fmt_menu), onOpen = viewModel::captureFormatSnapshot) { close ->
                    listOf(
                        R.string.fmt_bold to RichFormatStyle.BOLD, R.string.fmt_italic to RichFormatStyle.ITALIC,
                        R.string.fmt_underline to RichFormatStyle.UNDERLINE, R.string.fmt_strike to RichFormatStyle.STRIKE,
                        R.string.fmt_mark to RichFormatStyle.HIGHLIGHT, R.string.fmt_code to RichFormatStyle.CODE,
                    ).forEach { (label, style) -> MenuItem(stringResource(label), close) { viewModel.applyFormat(style) } }
                    MenuItem(stringResource(R.string.fmt_quote), close, viewModel::applyQuotePrefix)
                    MenuItem(stringResource(R.string.fmt_clear), close, viewModel::clearFormatting)
                }
                EditorMenu(stringResource(R.string.verse_labels)) { close ->
                    VerseSectionLabel.entries.forEach { MenuItem(it.display, close) { viewModel.insertVerseLabel(it) } }
                    MenuItem(stringResource(R.string.renumber_couplets), close, viewModel::renumberCouplets)
                    MenuItem(stringResource(R.string.rebuild_verse_labels), close, viewModel::rebuildSmartVerseLabels)
                }
                EditorMenu(stringResource(R.string.song_structure_short)) { close ->
                    MenuItem(stringResource(R.string.song_structure_title), close) { showStructure = true }
                    HorizontalDivider()
                    MenuItem(stringResource(R.string.extra_couplet), close, insertCouplet)
                    MenuItem(stringResource(R.string.extra_chorus), close, insertChorus)
                    MenuItem(stringResource(R.string.extra_divider), close, insertDivider)
                    MenuItem(stringResource(R.string.extra_stanza), close, viewModel::insertStanzaBlock)
                    MenuItem(stringResource(R.string.extra_caesura), close) { viewModel.insertCaesura() }
                    MenuItem(stringResource(R.string.extra_duplicate), close, duplicate)
                }
                EditorMenu(stringResource(R.string.song_templates_section)) { close ->
                    SongTemplate.entries.forEach { MenuItem(it.title, close) { viewModel.applySongTemplate(it) } }
                }
                EditorMenu(stringResource(R.string.poetry_templates_section)) { close ->
                    PoetryStanzaTemplate.entries.forEach { MenuItem(it.title, close) { viewModel.applyPoetryTemplate(it) } }
                }
                TextButton(onClick = { showVersions = true }) { Text(stringResource(R.string.version_history_open)) }
                TextButton(onClick = { showMeta = true }) { Text(stringResource(R.string.edit_meta)) }
                val status = when (state.saveStatus) {
                    SaveStatus.SAVING -> stringResource(R.string.saving)
                    SaveStatus.SAVED -> stringResource(R.string.saved)
                    SaveStatus.IDLE -> ""
                }
                // For example, 120 words, 16 lines and 4 verses while saved read as the stats
                // label, then ": 120 · 16 · 4", two spaces and the saved text; IDLE leaves only
                // the numbers.
                Text(
                    "${stringResource(R.string.editor_stats)}: ${state.stats.words} · ${state.stats.lines} · " +
                        "${state.stats.verses}  $status",
                    color = paper.hintColor,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(horizontal = 8.dp),
                )
            }
            if (showBackingTrack) {
                // lineSyncRows is called on each recomposition of the panel. Recording a line's
                // voice first needs RECORD_AUDIO: without it, the permission is requested and
                // nothing is recorded for that tap.
                BackingTrackPanel(
                    state = backingTrack,
                    lineSyncRows = viewModel.lineSyncRows(),
                    onPickFile = { backingPicker.launch(arrayOf("audio/*")) },
                    onPlayPause = remember(viewModel) { ToggleBackingTrackPlayPauseAction(viewModel) },
                    onStop = remember(viewModel) { StopBackingTrackAction(viewModel) },
                    onSeek = remember(viewModel) { SeekBackingTrackAction(viewModel) },
                    onVolumeChange = remember(viewModel) { SetBackingTrackVolumeAction(viewModel) },
                    onLoopChange = remember(viewModel) { SetBackingTrackLoopAction(viewModel) },
                    onClear = remember(viewModel) { ClearBackingTrackAction(viewModel) },
                    onMarkLineAtPlayhead = remember(viewModel) { MarkLineSyncAction(viewModel) },
                    onSeekToLine = remember(viewModel) { SeekToLineSyncAction(viewModel) },
                    onClearLineTiming = remember(viewModel) { ClearLineSyncAction(viewModel) },
                    onClearAllTimings = remember(viewModel) { ClearAllLineSyncAction(viewModel) },
                    onToggleLineVoiceRecord = { line ->
                        if (micGranted()) toggleLineVoice(line) else micPermission.launch(Manifest.permission.RECORD_AUDIO)
                    },
                    onPlayLineVoice = remember(viewModel) { PlayLineVoiceAction(viewModel) },
                    onClearLineVoice = remember(viewModel) { ClearLineVoiceAction(viewModel) },
                    modifier = Modifier.heightIn(max = 320.dp),
                )
            }
            if (showDrumMachine) {
                // The tempo is the first value within 40..240: the drum's, then the note's, then
                // 90. For example, drumBpm 0 and noteBpm 120 give 120, while drumBpm 300 and
                // noteBpm 0 give 90. The BPM buttons step by 5, and the panel is capped at 400 dp
                // and scrolls inside that.
                DrumMachinePanel(
                    pattern = state.drumPattern,
                    bpm = state.drumBpm.takeIf { it in 40..240 } ?: state.noteBpm.takeIf { it in 40..240 } ?: 90,
                    running = drumRunning,
                    currentStep = state.drumStep,
                    volumePercent = state.drumVolume,
                    customSlots = state.drumCustomSlots,
                    laneVolumes = state.drumLaneVolumes,
                    hiddenPads = state.drumHiddenPads,
                    onToggleRun = remember(viewModel) { ToggleDrumPlayback(viewModel) },
                    onClear = remember(viewModel) { ClearDrumPattern(viewModel) },
                    onToggleStep = remember(viewModel) { ToggleDrumStep(viewModel) },
                    onPreviewPad = remember(viewModel) { PreviewDrumPad(viewModel) },
                    onVolumeChange = remember(viewModel) { SetDrumVolume(viewModel) },
                    onLaneVolumeChange = remember(viewModel) { SetDrumLaneVolume(viewModel) },
                    onDeleteLane = remember(viewModel) { DeleteDrumLane(viewModel) },
                    onBpmMinus = { viewModel.adjustDrumBpm(-5) },
                    onBpmPlus = { viewModel.adjustDrumBpm(5) },
                    onBpmSet = remember(viewModel) { SetDrumBpm(viewModel) },
                    onStepCountDelta = remember(viewModel) { ChangeDrumStepCount(viewModel) },
                    onAddCustom = { customDrumPicker.launch(arrayOf("audio/*")) },
                    modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState()),
                )
            }
            // inkReady is null while the ink model loads, then true or false, which gives three
            // status texts; the toolbar below shows only in drawing mode.
            if (state.drawing.modeEnabled) {
                Text(
                    stringResource(
                        when (state.drawing.inkReady) {
                            true -> R.string.ink_model_ready
                            false -> R.string.ink_model_error
                            null -> R.string.ink_model_loading
                        },
                    ),
                    color = paper.hintColor,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
                EditorInkToolbar(
                    drawing = state.drawing,
                    onTool = remember(viewModel) { SelectDrawTool(viewModel) },
                    onColor = remember(viewModel) { SetDrawColor(viewModel) },
                    onWidth = remember(viewModel) { SetDrawStrokeWidth(viewModel) },
                    onToggleStraighten = remember(viewModel) { ToggleDrawStraighten(viewModel) },
                    onToggleEnhance = remember(viewModel) { ToggleDrawEnhanceAction(viewModel) },
                    onUndo = remember(viewModel) { DrawUndoAction(viewModel) },
                    onRedo = remember(viewModel) { DrawRedoAction(viewModel) },
                    onEnhanceAll = remember(viewModel) { DrawEnhanceAllAction(viewModel) },
                )
            }
            // One scroll state drives both the Row and the pattern; drawBehind comes before
            // verticalScroll, so it draws on the fixed viewport and shifts the pattern by the
            // scroll offset itself.
            val pageScroll = rememberScrollState()
            Row(
                Modifier.weight(1f)
                    .drawBehind { drawPaperPattern(paper, lineHeightSp.sp.toPx(), pageScroll.value.toFloat()) }
                    .verticalScroll(pageScroll).padding(horizontal = 12.dp),
            ) {
                // Given the same line height and font size as the text field, so its marks sit
                // beside their text lines.
                EditorPoetryGutter(
                    content = text,
                    minEnding = settings.rhymeMinEnding,
                    lineHeight = lineHeightSp.sp,
                    fontSize = fontSize,
                    textColor = paper.textColor,
                    showLineNumbers = settings.showLineNumbers,
                    showRhymeScheme = settings.showRhymeScheme,
                    meterType = settings.meterType,
                    stressIndexOf = stressIndexFor,
                )
                Box(Modifier.weight(1f)) {
                    // The field shows display, rebuilt from state; edits go to the view model
                    // through onContentChange and come back as new state. Word-drag selection is
                    // off in drawing mode and reads the newest layout through the lambda.
                    BasicTextField(
                        value = display,
                        onValueChange = onContentChange,
                        textStyle = TextStyle(
                            color = paper.textColor,
                            fontSize = fontSize,
                            fontFamily = font,
                            lineHeight = lineHeightSp.sp,
                            lineHeightStyle = FullLineHeight,
                        ),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        onTextLayout = { layout = it },
                        decorationBox = { placeholder(it) },
                        modifier = Modifier.fillMaxWidth().editorWordDragSelect(
                            enabled = !state.drawing.modeEnabled,
                            text = text,
                            textLayout = { layout },
                            onWordSelection = setWordDrag,
                            onWordDragEnd = endWordDrag,
                        ),
                    )
                    // Covers exactly the text field's box and reports its pixel width to the view
                    // model on each size change.
                    EditorInkLayer(
                        strokes = state.drawing.document.strokes,
                        placedWords = state.drawing.document.placedWords,
                        previewStroke = state.drawing.previewStroke,
                        drawEnabled = state.drawing.modeEnabled,
                        onBegin = remember(viewModel) { DrawBegin(viewModel) },
                        onMove = remember(viewModel) { DrawMove(viewModel) },
                        onEnd = remember(viewModel) { DrawEnd(viewModel) },
                        modifier = Modifier.matchParentSize()
                            .onSizeChanged { viewModel.setDrawCanvasWidth(it.width.toFloat()) },
                    )
                }
            }
            // The rhyme bar shows under the page only while rhymeSheet holds a group; applyRhyme
            // receives the picked word and the context.
            state.rhymeSheet?.let { group ->
                RhymeCompactBar(
                    group = group,
                    onDismiss = viewModel::dismissRhymeSheet,
                    onPickRhyme = { viewModel.applyRhyme(it.word, context) },
                )
            }
        }
        // Drawn at the bottom of the outer Box, over the page; the blocks are parsed again only
        // when the text changes.
        if (showStructure) {
            Surface(Modifier.align(Alignment.BottomCenter).fillMaxWidth(), shadowElevation = 8.dp) {
                SongStructureSheet(
                    blocks = remember(text) { SongStructureHelper.parse(text) },
                    onReorder = viewModel::reorderStructure,
                    onDismiss = { showStructure = false },
                )
            }
        }
        // Placed last in the Box, so it covers the editor and the structure sheet; readingLines is
        // called on each recomposition.
        if (state.readingMode) {
            EditorReadingOverlay(
                lines = viewModel.readingLines(),
                currentIndex = state.readingLineIndex,
                paused = state.readingPaused,
                secondsPerLine = settings.readingSecondsPerLine,
                onClose = { viewModel.setReadingMode(false) },
                onTogglePause = viewModel::toggleReadingPause,
                onAdvance = viewModel::advanceReadingLine,
                onSecondsPerLineChange = { viewModel.setReadingSecondsPerLine(it) },
            )
        }
    }

    // Confirming closes the dialog and then clears the canvas; dismissing only closes it.
    if (confirmClearCanvas) {
        AlertDialog(
            onDismissRequest = { confirmClearCanvas = false },
            title = { Text(stringResource(R.string.clear_canvas_confirm_title)) },
            text = { Text(stringResource(R.string.clear_canvas_confirm_message)) },
            confirmButton = {
                TextButton(onClick = { confirmClearCanvas = false; viewModel.drawClear() }) {
                    Text(stringResource(R.string.clear_canvas_confirm_action))
                }
            },
            dismissButton = { TextButton(onClick = { confirmClearCanvas = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
    // The effect sits inside the if, so it leaves composition when the dialog closes and loads the
    // versions again each time the dialog opens.
    if (showVersions) {
        LaunchedEffect(Unit) { viewModel.loadVersions() }
        AlertDialog(
            onDismissRequest = { showVersions = false },
            title = { Text(stringResource(R.string.version_history_title)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(stringResource(R.string.version_history_hint))
                    if (versions.isEmpty()) Text(stringResource(R.string.version_history_empty))
                    // Picking a version closes the dialog and restores that version by id. Each
                    // entry shows the date and time in the default locale, then at most 40
                    // characters of the first line; empty content leaves nothing after the
                    // separator.
                    versions.forEach { version ->
                        TextButton(onClick = { showVersions = false; viewModel.restoreVersion(version.id) }) {
                            Text(
                                DateFormat.getDateTimeInstance().format(Date(version.createdAt)) + " · " +
                                    version.content.lineSequence().firstOrNull().orEmpty().take(40),
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.saveVersionSnapshot() }) {
                    Text(stringResource(R.string.version_history_save_now))
                }
            },
            dismissButton = { TextButton(onClick = { showVersions = false }) { Text(stringResource(R.string.done)) } },
        )
    }
    if (showMeta) {
        // The drafts start from state each time the sheet opens, since this remember sits inside
        // the if; edits stay local until Done, and swiping the sheet away drops them.
        var tags by remember { mutableStateOf(state.tags.joinToString(", ")) }
        // A bpm of 0 or less shows as an empty field rather than "0".
        var bpm by remember { mutableStateOf(state.noteBpm.takeIf { it > 0 }?.toString().orEmpty()) }
        // A sheet, as the notes list has for the same job.
        CaldaDorBottomSheet(onDismiss = { showMeta = false }, title = stringResource(R.string.edit_meta)) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = CaldaDorDimens.sheetPadding)) {
                OutlinedTextField(tags, { tags = it }, label = { Text(stringResource(R.string.note_tags)) })
                // Only digits are kept, so no sign or decimal point gets in; an empty or overlong
                // value fails toIntOrNull on Done and leaves the bpm as it is.
                OutlinedTextField(
                    bpm,
                    { bpm = it.filter(Char::isDigit) },
                    label = { Text(stringResource(R.string.drum_bpm_label_field)) },
                )
                // A no-folder entry with id 0 leads the list, matching the pair of 0 and an empty
                // name that notes use for no folder.
                Text(stringResource(R.string.note_folder), Modifier.padding(top = 8.dp))
                (listOf(TextFolder(0L, stringResource(R.string.no_folder))) + folders).forEach { folder ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // A tap assigns the folder at once, without waiting for Done; id 0
                            // gets an empty name, and any other folder gets its own.
                            viewModel.assignFolder(folder.id, if (folder.id == 0L) "" else folder.name)
                        },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null, so the whole row takes the tap.
                        RadioButton(selected = state.folderId == folder.id, onClick = null)
                        Text(folder.name)
                    }
                }
                // Done closes the sheet, then saves the tags split on commas, trimmed and with
                // blanks dropped (e.g. "rock, , demo " gives [rock, demo]). It calls
                // setNoteBpmFromEditor only when the number parses and differs from the note's
                // bpm.
                TextButton(onClick = {
                    showMeta = false
                    viewModel.updateTags(tags.split(',').map { it.trim() }.filter { it.isNotEmpty() })
                    bpm.toIntOrNull()?.let { if (it != state.noteBpm) viewModel.setNoteBpmFromEditor(it) }
                }) { Text(stringResource(R.string.done)) }
            }
        }
    }
}

/** Draws the paper's pattern in its line colour, one step per editor line, moving with the scrolled text. */
private fun DrawScope.drawPaperPattern(paper: EditorPaper, step: Float, scrolled: Float) {
    val color = paper.lineColor
    // Lines are 1 dp wide, converted to pixels for this density.
    val width = 1.dp.toPx()
    fun rule(y: Float) = drawLine(color, Offset(0f, y), Offset(size.width, y), width)
    fun upright(x: Float) = drawLine(color, Offset(x, 0f), Offset(x, size.height), width)
    // Each y is the bottom of an editor line, with its line number counted from the top of the text.
    fun rows(draw: (y: Float, line: Int) -> Unit) {
        // The first row is one step down, less the part of a step already scrolled past: with a
        // step of 60 px and 150 px scrolled, y starts at 60 − 30 = 30, which is line round((30 +
        // 150) / 60) = 3.
        var y = step - scrolled % step
        while (y < size.height) { draw(y, ((y + scrolled) / step).roundToInt()); y += step }
    }
    // Columns start one step from the left edge and do not move, since the page scrolls only
    // vertically.
    fun columns(draw: (x: Float) -> Unit) {
        var x = step
        while (x < size.width) { draw(x); x += step }
    }
    when (paper.pattern) {
        PaperPattern.PLAIN -> Unit
        PaperPattern.RULED -> rows { y, _ -> rule(y) }
        PaperPattern.GRID -> { rows { y, _ -> rule(y) }; columns(::upright) }
        // Dots sit at each crossing of the row and column positions, 1.5 dp in radius.
        PaperPattern.DOTS -> rows { y, _ -> columns { x -> drawCircle(color, 1.5.dp.toPx(), Offset(x, y)) } }
        // A five-line staff over every other line, the lines between it left for the words.
        PaperPattern.MUSIC -> rows { y, line -> if (line % 2 == 1) (1..5).forEach { rule(y - step + it * step / 6) } }
        // Ruled lines plus one vertical line a quarter of the width from the left.
        PaperPattern.CORNELL -> { rows { y, _ -> rule(y) }; upright(size.width / 4) }
        PaperPattern.CALLIGRAPHY -> {
            rows { y, _ -> rule(y) }
            // The slanted guides start one canvas height left of the edge, rise half the height to
            // the right over the full height and repeat one step apart, so the left side is
            // covered up to the top.
            var x = -size.height
            while (x < size.width) { drawLine(color, Offset(x, size.height), Offset(x + size.height / 2, 0f), width); x += step }
        }
        PaperPattern.MARGIN -> upright(40.dp.toPx())
    }
}

/** A text button that opens a menu; [items] get the call that closes it. */
@Composable
private fun EditorMenu(label: String, onOpen: () -> Unit = {}, items: @Composable (close: () -> Unit) -> Unit) {
    // Each menu keeps its own open flag, which clears on dismissal or when an item calls close.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { onOpen(); open = true }) { Text(label) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) { items { open = false } }
    }
}

@Composable
private fun MenuItem(label: String, close: () -> Unit, onClick: () -> Unit) {
    // close runs before onClick, so an action that opens a sheet or dialog, such as the structure
    // sheet, does so with the menu already gone.
    DropdownMenuItem(text = { Text(label) }, onClick = { close(); onClick() })
}
