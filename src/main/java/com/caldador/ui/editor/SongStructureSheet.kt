/*
 * Shows a sheet listing song blocks as cards that the user can reorder by long-press dragging.
 * Drag state lives in two index fields, and a local copy of the list updates at once so the new
 * order shows straight away. Each drop is reported through onReorder with the original source and
 * target positions. The local copy is rebuilt whenever the caller passes a different blocks list.
 */
package com.caldador.ui.editor

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.caldador.R
import com.caldador.util.SongBlock
import com.caldador.util.SongStructureHelper

/**
 * Takes the blocks to show, a callback for each completed move as (from, to), and a dismiss
 * callback for the Done button.
 */
@Composable
fun SongStructureSheet(
    blocks: List<SongBlock>,
    onReorder: (Int, Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The index of the card being dragged, or -1 when no drag is active; the pointer handlers use
    // -1 as the idle marker.
    var dragFrom by remember { mutableIntStateOf(-1) }
    // The slot the dragged card would drop into, or -1 when idle.
    var dragOver by remember { mutableIntStateOf(-1) }
    // Keyed on blocks, so a new list from the caller discards local reordering and starts again
    // from that list.
    var localBlocks by remember(blocks) { mutableStateOf(blocks) }

    Column(
        modifier = modifier.padding(16.dp),
    ) {
        Text(
            stringResource(R.string.song_structure_title),
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            stringResource(R.string.song_structure_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(vertical = 8.dp),
        )
        // The height is capped at 360dp so long songs scroll inside the sheet.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp)
                .padding(top = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys are positions, not block identities, so each slot keeps its key after a
            // reorder.
            itemsIndexed(localBlocks, key = { index, _ -> index }) { index, block ->
                val isDragging = dragFrom == index
                // Needs dragFrom >= 0 so that no card is outlined while no drag is active.
                val isDropTarget = dragOver == index && dragFrom >= 0
                // The card being dragged grows to 104% and springs back when released.
                val scale by animateFloatAsState(
                    targetValue = if (isDragging) 1.04f else 1f,
                    animationSpec = spring(stiffness = 600f),
                    label = "blockScale",
                )

                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .scale(scale)
                        .then(
                            when {
                                // Outlines the slot the dragged card would land in.
                                isDropTarget -> Modifier.border(
                                    2.dp,
                                    MaterialTheme.colorScheme.primary,
                                    CardDefaults.shape,
                                )
                                else -> Modifier
                            },
                        )
                        .shadow(if (isDragging) 8.dp else 2.dp, CardDefaults.shape)
                        .pointerInput(index) {
                            // This is the pointer's y within the card when the long press starts;
                            // later positions are measured against it.
                            var startY = 0f
                            // For example, with 80px cards, a drag of 170px down gives steps = 2,
                            // because toInt truncates. From index 1 the target is then 3, clamped
                            // to lastIndex. A drag of -90px gives -1.
                            detectDragGesturesAfterLongPress(
                                onDragStart = {
                                    dragFrom = index
                                    dragOver = index
                                    startY = it.y
                                },
                                onDrag = { change, _ ->
                                    change.consume()
                                    if (dragFrom < 0) return@detectDragGesturesAfterLongPress
                                    // Estimate the hovered slot from how many item heights the pointer has moved.
                                    val itemHeight = size.height.toFloat()
                                    val delta = change.position.y - startY
                                    val steps = (delta / itemHeight).toInt()
                                    val target = (dragFrom + steps).coerceIn(0, localBlocks.lastIndex)
                                    if (target != dragOver) dragOver = target
                                },
                                onDragEnd = {
                                    if (dragFrom >= 0 && dragOver >= 0 && dragFrom != dragOver) {
                                        // The callback receives the indices from before the move,
                                        // so the caller applies the same remove-then-insert as
                                        // below.
                                        onReorder(dragFrom, dragOver)
                                        // Example: moving 0 to 2 in [A,B,C,D] removes A to give
                                        // [B,C,D], then inserts it at 2 to give [B,C,A,D].
                                        val mutable = localBlocks.toMutableList()
                                        val item = mutable.removeAt(dragFrom)
                                        mutable.add(dragOver, item)
                                        // Each block's index is rewritten to match its new
                                        // position.
                                        localBlocks = mutable.mapIndexed { i, b -> b.copy(index = i) }
                                    }
                                    dragFrom = -1
                                    dragOver = -1
                                },
                                onDragCancel = {
                                    dragFrom = -1
                                    dragOver = -1
                                },
                            )
                        },
                ) {
                    // The card text is the helper's title for the block, followed by its body.
                    Text(
                        text = "${SongStructureHelper.blockTitle(block)}: ${block.body}",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(12.dp),
                    )
                }
            }
        }
        // Only dismisses the sheet; every move was already reported when its drag ended.
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.align(Alignment.End),
        ) { Text(stringResource(R.string.done)) }
    }
}
