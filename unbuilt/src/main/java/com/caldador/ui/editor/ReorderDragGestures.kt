package com.caldador.ui.editor

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.caldador.util.SongBlock

suspend fun PointerInputScope.detectReorderDrag(
    index: Int,
    dragFrom: MutableIntState,
    dragOver: MutableIntState,
    onReorder: (from: Int, to: Int) -> Unit,
    localBlocks: MutableState<List<SongBlock>>
) {
    // Long press starts the drag; start, end and cancel each update the shared dragFrom/dragOver
    // state through their own handler, and onDrag moves only dragOver.
    var dragged = 0f
    detectDragGesturesAfterLongPress(
        onDragStart = { dragged = 0f; dragStartHandler(index, dragFrom, dragOver)(it) },
        onDragEnd = dragEndHandler(onReorder, dragFrom, dragOver, localBlocks),
        onDragCancel = dragCancelHandler(dragFrom, dragOver),
        onDrag = { change, _ ->
            change.consume()
            val itemHeight = 72f
            dragged += change.position.y - change.previousPosition.y
            val steps = (dragged / itemHeight).toInt()
            if (steps != 0) {
                // Moves add up across events and what is left of a step carries over: 150px gives
                // 2 with 6px kept, and three 20px moves give 0 until the fourth gives 1. The
                // target stays within the list's indices.
                dragged -= steps * itemHeight
                val targetIndex = (dragOver.intValue + steps).coerceIn(0, localBlocks.value.lastIndex)
                dragOver.intValue = targetIndex
            }
        }
    )
}
