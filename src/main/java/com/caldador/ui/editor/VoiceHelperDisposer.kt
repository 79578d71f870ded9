/*
 * Cleanup object for a Compose effect: it stops the dictation helper when the effect leaves
 * composition or restarts.
 */
package com.caldador.ui.editor

import androidx.compose.runtime.DisposableEffectResult

import com.caldador.util.VoiceDictationHelper

/** Stops the voice helper on [dispose]. */
internal class VoiceHelperDisposer(
    private val voiceHelper: VoiceDictationHelper
) : DisposableEffectResult {
    override fun dispose() {
        voiceHelper.stop()
    }
}
