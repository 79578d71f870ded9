package com.caldador.ui.editor

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

/** Disposable that clears FLAG_KEEP_SCREEN_ON on the composition's window. */
internal class WindowFlagClearer(private val window: Window?) : DisposableEffectResult {
    /**
     * A null window makes this a no-op; otherwise the screen may sleep again after the effect
     * ends.
     */
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
