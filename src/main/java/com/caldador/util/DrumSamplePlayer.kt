/*
 * Plays drum pad samples through one SoundPool of up to 12 streams. On creation it starts loading
 * every pad that has a bundled asset, and custom pads can later be given a sample from a content
 * URI. Loading is asynchronous: a pad becomes playable only when SoundPool reports a successful
 * load, so play stays silent until then. Three concurrent maps link sample ids, pads and
 * readiness, and every load, clear and release keeps them in step.
 */
package com.caldador.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import com.caldador.domain.model.DrumPad
import java.util.concurrent.ConcurrentHashMap

class DrumSamplePlayer(context: Context) {
    private val appContext = context.applicationContext
    private val soundPool = SoundPool.Builder()
        .setMaxStreams(12)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()
    /**
     * Lets the load-complete listener map a SoundPool sample id back to its pad.
     */
    private val sampleToPad = ConcurrentHashMap<Int, DrumPad>()
    private val padToSample = ConcurrentHashMap<DrumPad, Int>()
    private val readyPads = ConcurrentHashMap.newKeySet<DrumPad>()

    init {
        // A status of 0 means success; failed loads never mark the pad ready.
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0) sampleToPad[sampleId]?.let { readyPads.add(it) }
        }

        DrumPad.entries.forEach { pad ->
            val asset = pad.assetName ?: return@forEach
            // The pool keeps its own copy of the descriptor, so it is closed once loaded.
            val sampleId = appContext.assets.openFd("drums/$asset").use { soundPool.load(it, 1) }
            sampleToPad[sampleId] = pad
            padToSample[pad] = sampleId
        }
    }

    fun play(pad: DrumPad, volumePercent: Int) {
        // Returns silently for a pad whose sample is still loading, failed, was cleared or was
        // released.
        if (pad !in readyPads) return
        val sampleId = padToSample[pad] ?: return
        // Scales percent to SoundPool's 0..1 range: 75 becomes 0.75, and 150 is clamped to 1.0.
        val v = volumePercent.coerceIn(0, 100) / 100f
        // Same volume on both channels, priority 1, no looping, normal playback rate.
        soundPool.play(sampleId, v, v, 1, 0, 1f)
    }

    /** Joue un échantillon à un volume précis (aperçu de lane). Délègue à [play]. */
    fun preview(pad: DrumPad, volumePercent: Int) = play(pad, volumePercent)

    /** Décharge un échantillon custom du SoundPool et retire le pad de [readyPads].
     *  N'efface PAS les SharedPrefs (c'est le rôle de DrumPatternStore).
     *  No-op si [pad] n'est pas Custom ou s'il n'est pas chargé. */
    fun clearCustomSample(pad: DrumPad) {
        if (!pad.isCustom) return
        val oldId = padToSample[pad]
        if (oldId != null) {
            try {
                soundPool.unload(oldId)
            } catch (e: Exception) {
            }
            padToSample.remove(pad)
            readyPads.remove(pad)
            // Drops the reverse entry too, so a late load-complete for the old id cannot mark the
            // pad ready again.
            sampleToPad.filterValues { it == pad }.keys.forEach { sampleToPad.remove(it) }
        }
    }

    /** Charge un échantillon custom depuis un URI pour le pad fourni. Remplace l'éventuel précédent. */
    fun setCustomSample(pad: DrumPad, uri: Uri) {
        if (!pad.isCustom) return
        clearCustomSample(pad)
        // If the URI cannot be opened, the method returns and the pad is left cleared with no
        // sample.
        val afd: AssetFileDescriptor = try {
            appContext.contentResolver.openAssetFileDescriptor(uri, "r")
        } catch (e: Exception) {
            null
        } ?: return
        // The pad is mapped but not yet ready; it becomes playable once the listener sees this id
        // load successfully.
        val sampleId = afd.use { soundPool.load(it, 1) }
        sampleToPad[sampleId] = pad
        padToSample[pad] = sampleId
    }

    /**
     * Emptying readyPads after release makes any later play call return before reaching the
     * released pool.
     */
    fun release() {
        soundPool.release()
        readyPads.clear()
        sampleToPad.clear()
        padToSample.clear()
    }
}
