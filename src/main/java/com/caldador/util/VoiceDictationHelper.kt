/*
 * Turns Android's SpeechRecognizer into continuous dictation that keeps going until stopped.
 * start() creates a fresh recognizer with this object as its listener. While keepListening is
 * true, each final result, speech timeout, no-match, client or busy error re-arms listening
 * through a main-looper Handler. stop() clears the flag, asks the engine to stop and delays
 * teardown by 500 ms, so late results can still arrive. Teardown cancels every queued callback,
 * destroys the recognizer and reports listening as false. Fatal errors end the session and pass a
 * Russian user-facing message to onError.
 */
package com.caldador.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.caldador.domain.model.RhymeLanguage

/**
 * Speech-to-text через системный распознаватель Android.
 */
class VoiceDictationHelper(
    context: Context,
    private val language: RhymeLanguage,
    private val onPartial: (String) -> Unit,
    private val onFinal: (String) -> Unit,
    private val onError: (String) -> Unit,
    private val onListeningChanged: (Boolean) -> Unit,
) : RecognitionListener {

    /**
     * Only the application context is kept and used, so the helper holds no reference to the
     * context it was given.
     */
    private val appContext = context.applicationContext
    private var recognizer: SpeechRecognizer? = null
    /**
     * Set by start() and cleared by stop() or a fatal error; every callback reads it to choose
     * between re-arming and tearing down.
     */
    private var keepListening = false
    /**
     * Carries the delayed restarts and the deferred teardown; removeCallbacksAndMessages(null)
     * cancels all of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Checked once at construction, not on each start.
     */
    val isAvailable: Boolean = SpeechRecognizer.isRecognitionAvailable(appContext)

    fun start() {
        // Cancels pending restarts or teardown and destroys any previous recognizer, so a repeated
        // start() never leaves two recognizers alive.
        handler.removeCallbacksAndMessages(null)
        recognizer?.destroy()
        recognizer = null
        keepListening = true

        recognizer = SpeechRecognizer.createSpeechRecognizer(appContext).also {
            it.setRecognitionListener(this)
            it.startListening(buildIntent())
        }
        onListeningChanged(true)
    }

    fun stop() {
        // Does nothing when already idle. If the flag is off but a recognizer still exists, the
        // pending teardown is cancelled, stopListening is issued again and the teardown is
        // re-posted.
        if (!keepListening && recognizer == null) return
        keepListening = false
        handler.removeCallbacksAndMessages(null)
        val sr = recognizer
        if (sr == null) {
            onListeningChanged(false)
            return
        }
        // If stopListening throws, the engine will not deliver anything more, so it is torn down
        // at once with no grace period.
        try {
            sr.stopListening()
        } catch (_: Exception) {
            teardownRecognizer()
            return
        }
        // Даём движку время доставить onResults / onPartialResults
        handler.postDelayed({
            // Skipped if start() switched listening back on during the 500 ms.
            if (!keepListening) teardownRecognizer()
        }, 500L)
    }

    /**
     * Free-form model with partial results and a single best hypothesis; RU maps to ru-RU and
     * every other language to en-US.
     */
    private fun buildIntent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            if (language == RhymeLanguage.RU) "ru-RU" else "en-US",
        )
        // Дольше молчание до «авто-стопа»
        putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
            2500L,
        )
        // A shorter silence, 1800 ms against the 2500 ms above, is used for the "possibly
        // complete" cut-off.
        putExtra(
            RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS,
            1800L,
        )
    }

    /**
     * Does nothing once stop() has cleared the flag, so no restart is queued after stopping.
     */
    private fun scheduleRestart(delayMs: Long = 80L) {
        if (!keepListening) return
        handler.postDelayed({ restartListening() }, delayMs)
    }

    /**
     * Reuses the existing recognizer. If it was torn down while listening should go on, it falls
     * back to a full start(). A failed startListening retries every 200 ms until it succeeds or
     * stop() is called.
     */
    private fun restartListening() {
        if (!keepListening) return
        val sr = recognizer
        if (sr == null) {
            if (keepListening) start()
            return
        }
        try {
            sr.startListening(buildIntent())
        } catch (_: Exception) {
            scheduleRestart(200L)
        }
    }

    /**
     * Reports false even when no recognizer was left to destroy.
     */
    private fun teardownRecognizer() {
        handler.removeCallbacksAndMessages(null)
        recognizer?.destroy()
        recognizer = null
        onListeningChanged(false)
    }

    /**
     * Audio-level and lifecycle events are not used.
     */
    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onEvent(eventType: Int, params: Bundle?) {}

    /**
     * After stop() any error just finishes teardown. Client and busy errors retry after 200 ms.
     * Timeout and no-match mean silence or no recognizable speech, so they restart after only 60
     * ms to keep dictation going. Every other code ends the session.
     */
    override fun onError(error: Int) {
        if (!keepListening) {
            teardownRecognizer()
            return
        }
        when (error) {
            SpeechRecognizer.ERROR_CLIENT,
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY,
            -> scheduleRestart(200L)
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
            SpeechRecognizer.ERROR_NO_MATCH,
            -> scheduleRestart(60L)
            else -> {
                // The flag is cleared before teardown, so queued work that checks it will not
                // restart listening.
                keepListening = false
                val msg = when (error) {
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Таймаут сети"
                    SpeechRecognizer.ERROR_NETWORK -> "Нужна сеть для распознавания"
                    SpeechRecognizer.ERROR_AUDIO -> "Ошибка записи звука"
                    SpeechRecognizer.ERROR_SERVER -> "Ошибка сервера"
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Нет разрешения на микрофон"
                    else -> "Ошибка распознавания ($error)"
                }
                teardownRecognizer()
                // A code without its own message is shown with its number.
                onError(msg)
            }
        }
    }

    /**
     * Only one hypothesis is requested, so the first entry is the result; blank text is dropped. A
     * result that arrives inside stop()'s 500 ms window still reaches onFinal and then tears down.
     */
    override fun onResults(results: Bundle?) {
        val text = results
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()
            .orEmpty()
        if (text.isNotBlank()) onFinal(text)
        if (keepListening) {
            scheduleRestart()
        } else {
            teardownRecognizer()
        }
    }

    override fun onPartialResults(partialResults: Bundle?) {
        // Partials are ignored once stop() is called; only a final result can still come through.
        if (!keepListening) return
        val text = partialResults
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()
            .orEmpty()
        if (text.isNotBlank()) onPartial(text)
    }
}
