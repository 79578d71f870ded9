/*
 * Runs ML Kit Digital Ink recognition for Russian handwriting through suspend functions. recognize
 * first calls ensureRussianModel, which downloads the model through RemoteModelManager and creates
 * the client once. Later calls return early while modelReady and recognizer are both set. The
 * app's strokes are copied into an Ink, and each ML Kit Task callback resumes a coroutine with its
 * result, or with false or null on failure. Callers therefore get false or null rather than an
 * exception.
 */
package com.caldador.drawing.ink

import android.content.Context
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.vision.digitalink.DigitalInkRecognition
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.DigitalInkRecognizerOptions
import com.google.mlkit.vision.digitalink.Ink
import com.google.mlkit.vision.digitalink.RecognitionResult
import com.caldador.drawing.model.InkStroke
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

@Singleton
class InkRecognizer @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private var recognizer: DigitalInkRecognizer? = null
    private var modelReady = false

    suspend fun ensureRussianModel(): Boolean {
        // An unknown language tag, a failed download or a thrown exception all return false and
        // leave the client unset. The next call then tries again from the start.
        if (modelReady && recognizer != null) return true
        return try {
            val modelId = DigitalInkRecognitionModelIdentifier.fromLanguageTag("ru")
                ?: return false
            val model = DigitalInkRecognitionModel.builder(modelId).build()
            val conditions = DownloadConditions.Builder().build()
            val downloaded = downloadModel(model, conditions)
            if (!downloaded) return false
            recognizer = DigitalInkRecognition.getClient(
                DigitalInkRecognizerOptions.builder(model).build(),
            )
            modelReady = true
            true
        } catch (_: Exception) {
            modelReady = false
            recognizer = null
            false
        }
    }

    suspend fun recognize(strokes: List<InkStroke>): String? {
        if (!ensureRussianModel()) return null
        val builder = Ink.builder()
        // Synthetic timestamps, 20 ms apart per point
        var t = 0L
        strokes.forEach { stroke ->
            val inkStroke = Ink.Stroke.builder()
            stroke.points.forEach { p ->
                inkStroke.addPoint(Ink.Point.create(p.x, p.y, t))
                // The counter carries across strokes, so the times rise over the whole ink: two
                // three-point strokes get 0, 20, 40 and 60, 80, 100.
                t += 20L
            }
            builder.addStroke(inkStroke.build())
        }
        val ink = builder.build()
        if (ink.strokes.isEmpty()) return null
        return try {
            val result = recognizeInk(ink) ?: return null
            // Only the top-ranked candidate is used, and text that is blank after trimming becomes
            // null.
            result.candidates.firstOrNull()?.text?.trim()?.takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            null
        }
    }

    private suspend fun downloadModel(
        model: DigitalInkRecognitionModel,
        conditions: DownloadConditions,
    ): Boolean = suspendCancellableCoroutine { cont ->
        RemoteModelManager.getInstance()
            .download(model, conditions)
            .addOnSuccessListener { cont.resume(true) }
            .addOnFailureListener { cont.resume(false) }
    }

    private suspend fun recognizeInk(ink: Ink): RecognitionResult? =
        suspendCancellableCoroutine { cont ->
            val client = recognizer
            // This check returns null when no client has been created, instead of calling
            // recognize on a missing client.
            if (client == null) {
                cont.resume(null)
            } else {
                client.recognize(ink)
                    .addOnSuccessListener { cont.resume(it) }
                    .addOnFailureListener { cont.resume(null) }
            }
        }
}
