/*
 * Converts drum patterns to and from compact text. encode always writes the step-count header,
 * then one lane per pad that has hits, in DrumPad declaration order with step indices ascending.
 * decode picks the format by a leading '@' and otherwise reads the older hex-mask form. Both
 * decoders skip tokens they cannot parse instead of failing, and drop step indices outside the
 * grid.
 */
package com.caldador.util

import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern

/**
 * Kody tekstowe wzorca. Format v2 (pełne siatki, przy odczycie 8–64 kroków);
 * `@32;KICK:0,4,8,12;SNARE:4,12` –
 * nagłówek `@<liczba kroków>`, po `;` rzędy `PAD:indeksy po przecinku`.
 * Poprzedni format hex (`pad:maskaHex`) wciąż się odczytuje –
 * interpretowany jako siatka 16-krokowa.
 */
object DrumPatternCodec {

    fun encode(pattern: DrumPattern): String {
        val steps = pattern.steps
        // An empty pattern encodes as the header alone, for example @16.
        if (pattern.isEmpty) return "@$steps"
        val lanes = DrumPad.entries.mapNotNull { pad ->
            val hitSteps = pattern.hits[pad]?.filter { it in 0 until steps }?.sorted()
            if (hitSteps.isNullOrEmpty()) null
            else "${pad.name}:${hitSteps.joinToString(",")}"
        }
        return buildString {
            append('@').append(steps)
            lanes.forEach { append(';').append(it) }
        }
    }

    fun decode(raw: String): DrumPattern {
        if (raw.isBlank()) return DrumPattern.EMPTY
        return if (raw.startsWith("@")) decodeV2(raw) else decodeLegacyHex(raw)
    }

    private fun decodeV2(raw: String): DrumPattern {
        val parts = raw.split(';')
        // A non-numeric header falls back to DEFAULT_STEP_COUNT; a numeric one is clamped to the
        // allowed range.
        val steps = parts.firstOrNull().orEmpty().removePrefix("@")
            .toIntOrNull()?.coerceIn(DrumPattern.MIN_STEPS, DrumPattern.MAX_STEPS) ?: DrumPattern.DEFAULT_STEP_COUNT
        val hits = linkedMapOf<DrumPad, Set<Int>>()
        parts.drop(1).forEach { part ->
            val colon = part.indexOf(':')
            // A part with no colon, or with nothing before it, is ignored.
            if (colon <= 0) return@forEach
            // Pad names must match an enum constant exactly; valueOf throws for unknown names,
            // which turns into a skip.
            val pad = runCatching { DrumPad.valueOf(part.substring(0, colon)) }.getOrNull() ?: return@forEach
            val set = part.substring(colon + 1).split(',')
                .mapNotNull { it.trim().toIntOrNull() }
                .filter { it in 0 until steps }
                .toSet()
            if (set.isNotEmpty()) hits[pad] = set
        }
        return DrumPattern(steps, hits)
    }

    private fun decodeLegacyHex(raw: String): DrumPattern {
        // The legacy form carries no header and is always read as a 16-step grid.
        val steps = 16
        val hits = linkedMapOf<DrumPad, Set<Int>>()
        raw.split(';').forEach { token ->
            val colon = token.indexOf(':')
            if (colon <= 0) return@forEach
            val pad = runCatching { DrumPad.valueOf(token.substring(0, colon)) }.getOrNull() ?: return@forEach
            // Bit n of the mask means a hit at step n: KICK:11 parses to 17, which sets bits 0 and
            // 4, giving steps 0 and 4. Bits above 15 are ignored, and an unparseable mask yields
            // no hits for that pad.
            val mask = token.substring(colon + 1).toLongOrNull(16) ?: 0L
            val set = (0 until steps).filter { (mask shr it) and 1L == 1L }.toSet()
            if (set.isNotEmpty()) hits[pad] = set
        }
        return DrumPattern(steps, hits)
    }
}
