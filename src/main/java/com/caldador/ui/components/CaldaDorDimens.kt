package com.caldador.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Shapes and spacings shared by the screens, so cards, chips and sheets look alike. */
object CaldaDorDimens {
    val cardShape = RoundedCornerShape(16.dp)
    val cardElevation = 1.dp
    val chipShape = RoundedCornerShape(20.dp)
    val searchFieldShape = RoundedCornerShape(24.dp)
    val editorPadding = 16.dp
    val sheetPadding = 20.dp
}
