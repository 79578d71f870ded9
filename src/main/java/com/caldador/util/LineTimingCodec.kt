/*
 * Converts a map from line index to milliseconds to and from a JSON object keyed by the index as a
 * string. It also lists which content lines hold lyrics.
 */
package com.caldador.util

import org.json.JSONObject

/**
 * Сериализация синхронизации таймингов строк: { "lineIndex": ms, ... }.
 */
object LineTimingCodec {
    fun encode(timings: Map<Int, Int>): String {
        // An empty map encodes as an empty string, and decode turns that back into an empty map.
        if (timings.isEmpty()) return ""
        val obj = JSONObject()
        for ((line, ms) in timings) obj.put(line.toString(), ms)
        return obj.toString()
    }

    fun decode(json: String): Map<Int, Int> {
        if (json.isBlank()) return emptyMap()
        return try {
            val obj = JSONObject(json)
            buildMap {
                // Non-integer keys are skipped. Any parse or value error makes the whole result an
                // empty map.
                obj.keys().forEach { key ->
                    key.toIntOrNull()?.let { put(it, obj.getInt(key)) }
                }
            }
        } catch (_: Throwable) {
            emptyMap()
        }
    }

    /** 0-based индексы строк, содержащих лирику (не пустые и не метки блоков). */
    fun lyricLineIndices(content: String): List<Int> =
        content.lines().mapIndexedNotNull { index, line ->
            val t = line.trim()
            if (t.isEmpty() || VerseLabeler.isLabelLine(t)) null else index
        }
}
