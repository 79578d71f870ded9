/*
 * Keeps each note's drum settings in one private SharedPreferences file: the encoded pattern,
 * master volume, BPM, per-pad lane volumes, custom pad sample slots and hidden pads. Every value
 * is stored under its own key, built from the note id and, where needed, the pad name. A note id
 * of 0 is never read or written: loads return defaults and saves do nothing. Saves write through
 * the preferences editor, so each call replaces only the keys it owns.
 */
package com.caldador.util

import android.content.Context
import android.net.Uri
import androidx.core.content.edit
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern

object DrumPatternStore {
    private const val PREFS = "drum_patterns"

    /**
     * When no pattern is stored, an empty string is handed to DrumPatternCodec.decode.
     */
    fun load(context: Context, noteId: Long): DrumPattern {
        if (noteId == 0L) return DrumPattern.EMPTY
        val raw = prefs(context).getString(keyPattern(noteId), null).orEmpty()
        return DrumPatternCodec.decode(raw)
    }

    fun save(context: Context, noteId: Long, pattern: DrumPattern) {
        if (noteId == 0L) return
        val encoded = DrumPatternCodec.encode(pattern)
        prefs(context).edit {
            // If the pattern encodes to a blank string, its key is removed rather than stored as
            // empty.
            if (encoded.isBlank()) remove(keyPattern(noteId))
            else putString(keyPattern(noteId), encoded)
        }
    }

    fun loadVolume(context: Context, noteId: Long): Int {
        // Both a missing note and a missing key give full volume, 100.
        if (noteId == 0L) return 100
        return prefs(context).getInt(keyVolume(noteId), 100)
    }

    fun saveVolume(context: Context, noteId: Long, volume: Int) {
        if (noteId == 0L) return
        // Out-of-range input is clamped before storage, so 130 is saved as 100 and -5 as 0.
        prefs(context).edit { putInt(keyVolume(noteId), volume.coerceIn(0, 100)) }
    }

    /** Sauvegarde la vitesse (BPM), bornée entre 40 et 240. */
    fun saveBpm(context: Context, noteId: Long, bpm: Int) {
        if (noteId == 0L) return
        // For example, 300 is stored as 240 and 20 as 40.
        val v = bpm.coerceIn(40, 240)
        prefs(context).edit { putInt(keyBpm(noteId), v) }
    }
    fun loadBpm(context: Context, noteId: Long): Int {
        // Because saveBpm never writes below 40, a result of 0 can only mean nothing was saved.
        if (noteId == 0L) return 0
        // 0 = aucun BPM enregistré pour cette note.
        return prefs(context).getInt(keyBpm(noteId), 0)
    }

    // ─────────────────────────────────────────────────
    // Réglages par lane + pads custom
    // ─────────────────────────────────────────────────

    fun loadLaneVolumes(context: Context, noteId: Long): Map<DrumPad, Int> {
        if (noteId == 0L) return emptyMap()
        val p = prefs(context)
        // Every DrumPad gets an entry: pads with no stored value get 100, and stored values are
        // clamped to 0..100.
        return DrumPad.entries.associateWith { pad ->
            p.getInt(keyLaneVolume(noteId, pad), 100).coerceIn(0, 100)
        }
    }

    fun saveLaneVolumes(context: Context, noteId: Long, vols: Map<DrumPad, Int>) {
        if (noteId == 0L) return
        val e = prefs(context).edit()
        // Every pad is written, not just those in vols; a pad missing from the map is saved as
        // 100.
        DrumPad.entries.forEach { pad -> e.putInt(keyLaneVolume(noteId, pad), (vols[pad] ?: 100).coerceIn(0, 100)) }
        e.apply()
    }

    /** Pour chaque DrumPad custom : son URI + label. */
    data class CustomSlot(val uri: Uri? = null, val name: String = "")

    fun loadCustomSlots(context: Context, noteId: Long): Map<DrumPad, CustomSlot> {
        if (noteId == 0L) return emptyMap()
        val p = prefs(context)
        /**
         * Only custom pads are read, and a slot with neither a URI nor a non-blank name is dropped
         * from the result.
         */
        return DrumPad.entries.filter { it.isCustom }.associateWith { pad ->
            val uriRaw = p.getString(keyCustomUri(noteId, pad), null)
            val name = p.getString(keyCustomName(noteId, pad), "").orEmpty()
            // A stored URI string that fails to parse becomes a null uri instead of throwing.
            CustomSlot(uriRaw?.let { runCatching { Uri.parse(it) }.getOrNull() }, name)
        }.filterValues { it.uri != null || it.name.isNotBlank() }
    }

    /** Pads cachés : seuls les pads standards sont persistés. */
    fun loadHiddenPads(context: Context, noteId: Long): Set<DrumPad> {
        if (noteId == 0L) return emptySet()
        val raw = prefs(context).getString(keyHiddenPads(noteId), null).orEmpty()
        if (raw.isBlank()) return emptySet()
        // The list is stored as comma-separated enum names; names that no longer match a DrumPad
        // are skipped.
        return raw.split(',')
            .mapNotNull { runCatching { DrumPad.valueOf(it.trim()) }.getOrNull() }
            .filter { !it.isCustom } // jamais un custom dans hiddenPads
            .toSet()
    }

    fun saveHiddenPads(context: Context, noteId: Long, hidden: Set<DrumPad>) {
        if (noteId == 0L) return
        // Custom pads are filtered out, and an empty result removes the key.
        val standardHidden = hidden.filter { !it.isCustom }.map { it.name }
        prefs(context).edit {
            if (standardHidden.isEmpty()) remove(keyHiddenPads(noteId))
            else putString(keyHiddenPads(noteId), standardHidden.joinToString(","))
        }
    }

    fun saveCustomSlots(context: Context, noteId: Long, slots: Map<DrumPad, CustomSlot>) {
        if (noteId == 0L) return
        val e = prefs(context).edit()
        // Each custom pad's keys are set or removed, so a pad absent from slots, or with a null
        // uri or blank name, has those keys erased.
        DrumPad.entries.filter { it.isCustom }.forEach { pad ->
            val slot = slots[pad]
            if (slot?.uri != null) e.putString(keyCustomUri(noteId, pad), slot.uri.toString())
            else e.remove(keyCustomUri(noteId, pad))
            if (slot != null && slot.name.isNotBlank()) e.putString(keyCustomName(noteId, pad), slot.name)
            else e.remove(keyCustomName(noteId, pad))
        }
        e.apply()
    }

    /**
     * The application context is used so the preferences never depend on the caller's lifetime.
     */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun keyPattern(noteId: Long) = "pattern_$noteId"
    private fun keyVolume(noteId: Long) = "volume_$noteId"
    private fun keyBpm(noteId: Long) = "bpm_$noteId"
    /**
     * Key for one pad's lane volume in one note, e.g. note 7 and pad SNARE give
     * "lane_vol_7_SNARE".
     */
    private fun keyLaneVolume(noteId: Long, pad: DrumPad) = "lane_vol_${noteId}_${pad.name}"
    private fun keyCustomUri(noteId: Long, pad: DrumPad) = "custom_uri_${noteId}_${pad.name}"
    private fun keyCustomName(noteId: Long, pad: DrumPad) = "custom_name_${noteId}_${pad.name}"
    private fun keyHiddenPads(noteId: Long) = "hidden_pads_$noteId"
}
