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
    detectDragGesturesAfterLongPress(
        onDragStart = dragStartHandler(index, dragFrom, dragOver),
        onDragEnd = dragEndHandler(onReorder, dragFrom, dragOver, localBlocks),
        onDragCancel = dragCancelHandler(dragFrom, dragOver),
        onDrag = { change, _ ->
            change.consume()
            val itemHeight = 72f
            val delta = change.position.y - change.previousPosition.y
            val steps = (delta / itemHeight).toInt()
            if (steps != 0) {
                // Steps truncate toward zero per event and are not carried over: a 150px move
                // gives 2, a 60px move gives 0. The target stays within the list's indices.
                val targetIndex = (dragOver.intValue + steps).coerceIn(0, localBlocks.value.lastIndex)
                dragOver.intValue = targetIndex
            }
        }
    )
}
