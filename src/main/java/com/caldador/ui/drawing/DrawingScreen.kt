/*
 * Builds the full-screen drawing editor from one state object read from the view model. It shows a
 * tool picker, two toggles, a width slider, a color row, the drawing surface and a bottom action
 * bar, all drawn from that state. Every user action goes back through a remembered lambda that
 * calls a single view-model method, so the screen keeps no drawing data of its own. Touch on the
 * surface is forwarded as begin, append and end calls carrying coordinates and a timestamp, and
 * the strokes and placed words come back in the next state to be redrawn. The insert action passes
 * the text the view model returns to the caller and then leaves the screen.
 */
package com.caldador.ui.drawing

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.material.icons.filled.LinearScale
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Rectangle
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.caldador.R
import com.caldador.drawing.model.DrawingTool
import com.caldador.drawing.model.InkStroke
import com.caldador.drawing.model.PlacedWord

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DrawingScreen(
    onBack: () -> Unit,
    onAppendToNote: (String) -> Unit,
    viewModel: DrawingViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so collection pauses while the screen is below the
    // started state, and every field read below comes from this one snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Each handler is remembered against the view model, so children get the same lambda instances
    // on every recomposition; they change only if a different view model is passed.
    val onSelectTool = remember(viewModel) { DrawingToolSelector(viewModel) }
    val onStrokeWidth = remember(viewModel) { { width: Float -> viewModel.setStrokeWidth(width) } }
    // Only the width of the measured canvas box is forwarded, so a change in height alone still
    // calls this with an unchanged width.
    val onSetCanvasWidth = remember(viewModel) { { size: IntSize -> viewModel.setCanvasWidth(size.width.toFloat()) } }
    val onBeginStroke = remember(viewModel) { { x: Float, y: Float, t: Long -> viewModel.beginStroke(x, y, t) } }
    val onAppendPoint = remember(viewModel) { { x: Float, y: Float, t: Long -> viewModel.appendPoint(x, y, t) } }
    val onEndStroke = remember(viewModel) { { t: Long -> viewModel.endStroke(t) } }
    val onToggleStraighten = remember(viewModel) { { viewModel.toggleStraighten() } }
    val onToggleEnhance = remember(viewModel) { { viewModel.toggleEnhance() } }
    val onClear = remember(viewModel) { { viewModel.clearCanvas() } }
    // Also keyed on the two caller callbacks, so a new onAppendToNote or onBack replaces the
    // captured ones instead of leaving old ones in use.
    val onInsert = remember(viewModel, onAppendToNote, onBack) {
        {
            // The note gets the text only when it has a non-whitespace character, but onBack runs
            // either way, so an empty or blank result still closes the screen.
            viewModel.appendHandwritingToNote { text ->
                if (text.isNotBlank()) {
                    onAppendToNote(text)
                }
                onBack()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { DrawingScreenTitle() },
                navigationIcon = { DrawingNavigationIcon(viewModel, onBack) },
                actions = { DrawingTopBarActions(viewModel, state) },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            // Any inkStatus other than the exact strings "ready" and "error" shows the loading
            // message, including any unrecognized value.
            Text(
                text = when (state.inkStatus) {
                    "ready" -> stringResource(R.string.ink_model_ready)
                    "error" -> stringResource(R.string.ink_model_error)
                    else -> stringResource(R.string.ink_model_loading)
                },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // The nine tool chips sit in a horizontally scrolling row rather than wrapping onto a
            // second line.
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A chip is selected when its tool equals state.tool, and since the tools here are
                // distinct, at most one chip shows as selected.
                ToolChip(DrawingTool.PEN, Icons.Default.Draw, state.tool, onSelectTool, R.string.tool_pen)
                ToolChip(DrawingTool.PENCIL, Icons.Default.Create, state.tool, onSelectTool, R.string.tool_pencil)
                ToolChip(DrawingTool.MARKER, Icons.Default.Brush, state.tool, onSelectTool, R.string.tool_marker)
                ToolChip(DrawingTool.HIGHLIGHTER, Icons.Default.Highlight, state.tool, onSelectTool, R.string.tool_highlighter)
                ToolChip(DrawingTool.ERASER, Icons.Default.Delete, state.tool, onSelectTool, R.string.tool_eraser)
                ToolChip(DrawingTool.LINE, Icons.Default.LinearScale, state.tool, onSelectTool, R.string.tool_line)
                ToolChip(DrawingTool.RECT, Icons.Default.Rectangle, state.tool, onSelectTool, R.string.tool_rect)
                ToolChip(DrawingTool.OVAL, Icons.Default.RadioButtonUnchecked, state.tool, onSelectTool, R.string.tool_oval)
                ToolChip(DrawingTool.HANDWRITING, Icons.Default.Draw, state.tool, onSelectTool, R.string.tool_handwriting)
            }

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The chips only display the current flags; a click asks the view model to toggle,
                // and the shown value changes once new state arrives.
                FilterChip(
                    selected = state.autoStraighten,
                    onClick = onToggleStraighten,
                    label = { AutoStraightenLabel() },
                )
                FilterChip(
                    selected = state.autoEnhance,
                    onClick = onToggleEnhance,
                    modifier = Modifier.padding(start = 8.dp),
                    label = { AutoEnhanceLabel() },
                )
            }

            // The slider reports every intermediate value while dragging, each causing a
            // setStrokeWidth call, and keeps values between 1 and 40.
            Slider(
                value = state.strokeWidth,
                onValueChange = onStrokeWidth,
                valueRange = 1f..40f,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
            )

            // Colors are stored as Long ARGB literals because values with the top bit set do not
            // fit a positive Int literal; toInt() later keeps the low 32 bits, giving the signed
            // Int that Color(Int) takes.
            val colors = listOf(
                0xFF000000L, 0xFF374151L, 0xFFDC2626L, 0xFFEA580CL,
                0xFFEAB308L, 0xFF16A34AL, 0xFF0891B2L, 0xFF2563EBL,
                0xFF7C3AEDL, 0xFFDB2777L, 0xFFFFFFFFL, 0xFFFDE68AL,
            )
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The remember inside the loop is keyed on argb, so each swatch keeps its own
                // click lambda across recompositions.
                colors.forEach { argb ->
                    val onPickColor = remember(viewModel, argb) { { viewModel.setColor(argb) } }
                    // The primary-colored border appears only when state.colorArgb equals this
                    // Long exactly, so a color not in this list leaves every swatch unmarked.
                    Box(
                        Modifier
                            .size(32.dp)
                            .background(Color(argb.toInt()), CircleShape)
                            .border(
                                width = 2.dp,
                                color = if (state.colorArgb == argb) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    Color.Transparent
                                },
                                shape = CircleShape,
                            )
                            .clickable(onClick = onPickColor),
                    )
                }
            }

            // weight(1f) gives the canvas all height left after the fixed rows. Because padding
            // comes before onSizeChanged, the reported width leaves out 12dp on each side: at
            // density 2, a 400px box reports 352px. The fill comes from the document's
            // backgroundArgb, not the theme.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(12.dp)
                    .background(Color(state.document.backgroundArgb.toInt()))
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant)
                    .onSizeChanged(onSetCanvasWidth),
            ) {
                // Strokes and placed words come straight from the document, so the surface redraws
                // from whatever lists the latest state holds.
                DrawingCanvas(
                    strokes = state.document.strokes,
                    placedWords = state.document.placedWords,
                    modifier = Modifier.fillMaxSize(),
                    onStrokeStart = onBeginStroke,
                    onStrokeMove = onAppendPoint,
                    onStrokeEnd = onEndStroke,
                )
            }

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Clears through the view model at once, with no confirmation step.
                TextButton(onClick = onClear) {
                    ClearLabel()
                }
                // Runs the onInsert flow above, which may append text and always navigates back.
                TextButton(onClick = { onInsert() }) {
                    InsertLabel()
                }
            }
        }
    }
}

@Composable
private fun ToolChip(
    tool: DrawingTool,
    icon: ImageVector,
    current: DrawingTool,
    onSelect: (DrawingTool) -> Unit,
    labelRes: Int,
) {
    // Keyed on tool and onSelect, so the click lambda stays the same while the chip gets the same
    // arguments; the icon has no content description because the label text names the tool.
    val onClick = remember(tool, onSelect) { { onSelect(tool) } }
    FilterChip(
        selected = current == tool,
        onClick = onClick,
        label = { Text(stringResource(labelRes), maxLines = 1) },
        leadingIcon = {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        },
    )
}

/**
 * Draws strokes first and placed words second, so every word appears on top of every stroke.
 */
@Composable
private fun DrawingCanvas(
    strokes: List<InkStroke>,
    placedWords: List<PlacedWord>,
    modifier: Modifier = Modifier,
    onStrokeStart: (Float, Float, Long) -> Unit,
    onStrokeMove: (Float, Float, Long) -> Unit,
    onStrokeEnd: (Long) -> Unit,
) {
    // The draw lambda is rebuilt only when strokes or placedWords change by equality, so Canvas
    // keeps the same onDraw across unrelated recompositions.
    val onDrawCanvas: DrawScope.() -> Unit = remember(strokes, placedWords) {
        {
            for (stroke in strokes) {
                val color = Color(stroke.colorArgb.toInt())
                val path = Path()
                // The first point starts the path and each later point adds a straight segment, so
                // a stroke of five points becomes four segments; no smoothing happens here.
                stroke.points.forEachIndexed { idx, p ->
                    if (idx == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
                }
                // Round caps and joins soften stroke ends and corners, and the width is used
                // directly in pixels.
                val style = Stroke(
                    width = stroke.width,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                )
                // Translucent tools are drawn with reduced opacity.
                val alpha = when (stroke.tool) {
                    // copy(alpha) replaces the stored color's alpha rather than scaling it, so a
                    // highlighter stroke is always drawn at 0.35; pen, eraser, shapes and
                    // handwriting go to the else branch at full opacity.
                    DrawingTool.HIGHLIGHTER -> 0.35f
                    DrawingTool.MARKER -> 0.55f
                    DrawingTool.PENCIL -> 0.75f
                    else -> 1f
                }
                drawPath(path, color = color.copy(alpha = alpha), style = style)
            }
            for (word in placedWords) {
                // A new android Paint is made for each word on every draw pass, with the stored
                // ARGB as its color and fontSizePx as its text size in pixels.
                val paint = Paint().apply {
                    isAntiAlias = true
                    this.color = word.colorArgb.toInt()
                    textSize = word.fontSizePx
                }
                // Android's drawText treats word.y as the text baseline, so glyphs rise above that
                // point, and with default alignment word.x marks the left edge.
                drawContext.canvas.nativeCanvas.drawText(word.text, word.x, word.y, paint)
            }
        }
    }
    // pointerInput keyed on Unit never restarts on recomposition, so the gesture loop keeps the
    // three callbacks it first captured; the caller remembers them against the view model, so they
    // stay the same.
    Canvas(
        modifier = modifier
            .pointerInput(Unit) {
                // awaitEachGesture runs the block once per gesture and waits for every pointer to
                // lift before starting the next, so one gesture cannot begin while another is
                // still in progress.
                awaitEachGesture {
                    // Each gesture's start, move and end are reported through the three callbacks,
                    // which pass them on unchanged to beginStroke, appendPoint and endStroke.
                    strokeGesture(
                        onStrokeStart = onStrokeStart,
                        onStrokeMove = onStrokeMove,
                        onStrokeEnd = onStrokeEnd,
                    )
                }
            },
        onDraw = onDrawCanvas,
    )
}

@Composable
private fun DrawingScreenTitle() = Text(stringResource(R.string.drawing_title))

/** Back saves the drawing first, then leaves. */
@Composable
private fun DrawingNavigationIcon(viewModel: DrawingViewModel, onBack: () -> Unit) {
    IconButton(onClick = { viewModel.save(onBack) }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }
}

@Composable
private fun DrawingTopBarActions(viewModel: DrawingViewModel, state: DrawingUiState) {
    IconButton(onClick = viewModel::undo, enabled = state.canUndo) {
        Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = stringResource(R.string.undo))
    }
    IconButton(onClick = viewModel::redo, enabled = state.canRedo) {
        Icon(Icons.AutoMirrored.Filled.Redo, contentDescription = stringResource(R.string.redo))
    }
    IconButton(onClick = viewModel::enhanceAll) {
        Icon(Icons.Default.AutoFixHigh, contentDescription = stringResource(R.string.tool_enhance_all))
    }
}

@Composable
private fun AutoStraightenLabel() = Text(stringResource(R.string.auto_straighten))

@Composable
private fun AutoEnhanceLabel() = Text(stringResource(R.string.auto_enhance))

@Composable
private fun ClearLabel() = Text(stringResource(R.string.clear_canvas))

@Composable
private fun InsertLabel() = Text(stringResource(R.string.append_drawing_to_note))

/** Follows the first finger down until every pointer is up, with the events' own times. */
private suspend fun AwaitPointerEventScope.strokeGesture(
    onStrokeStart: (Float, Float, Long) -> Unit,
    onStrokeMove: (Float, Float, Long) -> Unit,
    onStrokeEnd: (Long) -> Unit,
) {
    val down = awaitFirstDown()
    onStrokeStart(down.position.x, down.position.y, down.uptimeMillis)
    var t = down.uptimeMillis
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        t = change.uptimeMillis
        if (change.pressed) onStrokeMove(change.position.x, change.position.y, t)
        change.consume()
        if (event.changes.none { it.pressed }) break
    }
    onStrokeEnd(t)
}
