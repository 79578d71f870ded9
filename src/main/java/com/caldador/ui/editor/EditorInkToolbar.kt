/*
 * Renders the bottom ink toolbar for the editor: a horizontally scrolling row of drawing-tool
 * buttons, followed by undo, redo, straighten and enhance toggles. The row reads the current tool,
 * colour, width and flags from the passed drawing state and reports every change through
 * callbacks, so it keeps no drawing state of its own. Its only local state is which tool's
 * settings popup is open. Tapping a tool both selects it and opens or closes that popup, which
 * edits colour and width and offers a bulk enhance action.
 */
package com.caldador.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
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
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.caldador.R
import com.caldador.drawing.model.DrawingTool

@Composable
fun EditorInkToolbar(
    drawing: EditorDrawingState,
    onTool: (DrawingTool) -> Unit,
    onColor: (Long) -> Unit,
    onWidth: (Float) -> Unit,
    onToggleStraighten: () -> Unit,
    onToggleEnhance: () -> Unit,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onEnhanceAll: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Tool whose settings popup is open, or null when no popup is shown; this is separate from the
    // selected tool, so a tool can be selected with its popup closed, and since it uses remember
    // rather than rememberSaveable it resets on configuration change.
    var settingsTool by remember { mutableStateOf<DrawingTool?>(null) }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        tonalElevation = 6.dp
    ) {
        Column(Modifier.padding(vertical = 6.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each icon/tool pair becomes one button in this order, so reordering the list
                // reorders the toolbar.
                val tools = listOf(
                    Icons.Default.Draw to DrawingTool.PEN,
                    Icons.Default.Create to DrawingTool.PENCIL,
                    Icons.Default.Brush to DrawingTool.MARKER,
                    Icons.Default.Highlight to DrawingTool.HIGHLIGHTER,
                    Icons.Default.Delete to DrawingTool.ERASER,
                    Icons.Default.LinearScale to DrawingTool.LINE,
                    Icons.Default.Rectangle to DrawingTool.RECT,
                    Icons.Default.RadioButtonUnchecked to DrawingTool.OVAL,
                    Icons.Default.Draw to DrawingTool.HANDWRITING
                )
                tools.forEach { (icon, tool) ->
                    val selected = drawing.tool == tool
                    // For example, after tapping PEN twice, PEN is selected but showSettings is
                    // false, because the second tap cleared settingsTool.
                    val showSettings = settingsTool == tool
                    // With PEN's popup open, tapping MARKER selects MARKER and moves the popup to
                    // MARKER, since settingsTool differs from the tapped tool.
                    CompactToolButton(
                        icon = icon,
                        selected = selected,
                        showSettings = showSettings,
                        onClick = {
                            onTool(tool)
                            // Tapping the tool whose settings are open closes them again
                            settingsTool = if (settingsTool == tool) null else tool
                        }
                    )
                }
                // The active flag only changes the colouring; InkMiniAction always forwards the
                // click, so the callbacks decide what an unavailable undo or redo does.
                InkMiniAction(Icons.AutoMirrored.Filled.Undo, drawing.canUndo, onUndo)
                InkMiniAction(Icons.AutoMirrored.Filled.Redo, drawing.canRedo, onRedo)
                // For the two toggles, active reflects whether the feature is on, so the
                // highlighted look shows the current setting.
                InkMiniAction(Icons.Default.Straighten, drawing.autoStraighten, onToggleStraighten)
                InkMiniAction(Icons.Default.AutoFixHigh, drawing.autoEnhance, onToggleEnhance)
            }
            // Copied into a local val because settingsTool is a delegated property, which Kotlin
            // cannot smart-cast to non-null inside the if.
            val activeTool = settingsTool
            if (activeTool != null) {
                // Colour and width come from the shared drawing state rather than per tool, so
                // every tool's popup shows and edits the same values.
                InkToolSettingsPopup(
                    tool = activeTool,
                    colorArgb = drawing.colorArgb,
                    strokeWidth = drawing.strokeWidth,
                    onDismiss = { settingsTool = null },
                    onColor = onColor,
                    onWidth = onWidth,
                    onEnhanceAll = onEnhanceAll
                )
            }
        }
    }
}

@Composable
private fun CompactToolButton(
    icon: ImageVector,
    selected: Boolean,
    showSettings: Boolean,
    onClick: () -> Unit
) {
    // Order matters: an open popup wins over plain selection, so the tool being configured gets
    // the stronger container colour.
    val background = when {
        showSettings -> MaterialTheme.colorScheme.primaryContainer
        selected -> MaterialTheme.colorScheme.secondaryContainer
        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    }
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .border(
                if (selected || showSettings) 1.5.dp else 0.dp,
                MaterialTheme.colorScheme.primary.copy(alpha = if (showSettings) 0.8f else 0.4f),
                RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            icon,
            null,
            modifier = Modifier.size(22.dp),
            tint = if (selected || showSettings) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Smaller round button for the non-tool actions; its background and icon tint depend only on
 * active.
 */
@Composable
private fun InkMiniAction(
    icon: ImageVector,
    active: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(
                if (active) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            icon,
            null,
            modifier = Modifier.size(20.dp),
            tint = if (active) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurface
        )
    }
}

@Composable
private fun InkToolSettingsPopup(
    tool: DrawingTool,
    colorArgb: Long,
    strokeWidth: Float,
    onDismiss: () -> Unit,
    onColor: (Long) -> Unit,
    onWidth: (Float) -> Unit,
    onEnhanceAll: () -> Unit
) {
    // Popup is placed at the bottom centre of the layout it is attached to, then shifted 72 pixels
    // up, because IntOffset is in pixels and not dp; being focusable lets the back press and
    // outside taps reach onDismissRequest.
    Popup(
        alignment = Alignment.BottomCenter,
        offset = IntOffset(0, -72),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        Surface(
            modifier = Modifier
                .widthIn(max = 340.dp)
                .padding(horizontal = 8.dp),
            shape = RoundedCornerShape(12.dp),
            tonalElevation = 8.dp,
            shadowElevation = 10.dp
        ) {
            // The eraser has no colour, so its popup skips the palette but keeps the width slider
            // and enhance button.
            val isEraser = tool == DrawingTool.ERASER
            Column(Modifier.padding(10.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        toolLabel(tool),
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Done closes the popup the same way an outside tap does; the selected tool
                    // stays unchanged.
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.done)) }
                }
                if (!isEraser) {
                    Text(stringResource(R.string.brush_color), style = MaterialTheme.typography.labelMedium)
                    ColorPalette(
                        selectedColor = colorArgb,
                        onColorSelected = onColor,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }
                Text(stringResource(R.string.tool_stroke_width), style = MaterialTheme.typography.labelMedium)
                // onWidth receives every intermediate value while dragging, so the width updates
                // continuously within the 2 to 96 range rather than once on release.
                Slider(
                    value = strokeWidth,
                    onValueChange = onWidth,
                    valueRange = 2f..96f
                )
                // Calls onEnhanceAll without closing the popup or checking the tool, so the action
                // is offered from every tool, the eraser included.
                OutlinedButton(onClick = onEnhanceAll, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Default.AutoFixHigh, null, Modifier.size(18.dp))
                    // Spacer has no size of its own, so its start padding produces a 4 dp gap
                    // between the icon and the label.
                    Spacer(Modifier.padding(start = 4.dp))
                    Text(stringResource(R.string.tool_enhance_all))
                }
            }
        }
    }
}

/**
 * Label shown in the popup header; any tool not matched above falls back to the pen label.
 */
@Composable
private fun toolLabel(tool: DrawingTool): String = when (tool) {
    DrawingTool.PEN -> stringResource(R.string.tool_pen)
    DrawingTool.PENCIL -> stringResource(R.string.tool_pencil)
    DrawingTool.MARKER -> stringResource(R.string.tool_marker)
    DrawingTool.HIGHLIGHTER -> stringResource(R.string.tool_highlighter)
    DrawingTool.ERASER -> stringResource(R.string.tool_eraser)
    DrawingTool.LINE -> stringResource(R.string.tool_line)
    DrawingTool.RECT -> stringResource(R.string.tool_rect)
    DrawingTool.OVAL -> stringResource(R.string.tool_oval)
    DrawingTool.HANDWRITING -> stringResource(R.string.tool_handwriting)
    else -> stringResource(R.string.tool_pen)
}
