/*
 * Converts a map from source line index to audio file name into a JSON object string keyed by the
 * index as text, and back again. An empty map encodes to an empty string, and blank or unparsable
 * input decodes to an empty map.
 */
package com.caldador.util

import org.json.JSONObject

/** Codec for JSON map of sourceLineIndex -> audio file name (e.g. "n12_l3.m4a"). */
object LineVoiceCodec {

    fun encode(paths: Map<Int, String>): String {
        if (paths.isEmpty()) return ""
        val obj = JSONObject()
        paths.forEach { (line, path) -> obj.put(line.toString(), path) }
        return obj.toString()
    }

    fun decode(json: String): Map<Int, String> {
        if (json.isBlank()) return emptyMap()
        return runCatching {
            val obj = JSONObject(json)
            buildMap {
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Keys that are not integers are skipped instead of failing the whole decode.
                    val line = key.toIntOrNull() ?: continue
                    put(line, obj.getString(key))
                }
            }
        }.getOrElse { emptyMap() }
    }
}
