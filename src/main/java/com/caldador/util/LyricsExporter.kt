/*
 * Turns note text into LRC or SRT lyric timing text and shares it as a file. lyricLines drops
 * blank and label lines but keeps each line's original index, which is the key into the decoded
 * timing map. buildLrc and buildSrt use those timings when at least one line has a usable one, and
 * otherwise space the lines one beat apart from the BPM. shareLrc and shareSrt write the result
 * into the cache export directory and offer it through a chooser with a FileProvider URI.
 */
package com.caldador.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.caldador.domain.model.Note
import java.io.File
import java.util.Locale
import kotlin.text.Charsets

/**
 * Builds LRC/SRT text from note content, optional [LineTimingCodec] line start times,
 * and BPM fallback timing when no timings exist.
 */
object LyricsExporter {

    /**
     * sourceLineIndex counts blank and label lines too, so it matches indexes in the raw content
     * rather than positions in the filtered list.
     */
    data class LyricLine(val text: String, val sourceLineIndex: Int)

    fun lyricLines(content: String): List<LyricLine> =
        content.lines().mapIndexedNotNull { index, line ->
            val text = line.trim()
            if (text.isEmpty() || VerseLabeler.isLabelLine(text)) null
            else LyricLine(text, index)
        }

    /**
     * One line per beat with BPM clamped to 40..240: 120 gives 500 ms, 0 gives 1500 ms and 300
     * gives 250 ms.
     */
    private fun lineDurationMs(bpm: Int): Long =
        (60_000.0 / bpm.coerceIn(40, 240)).toLong()

    fun buildLrc(
        content: String,
        bpm: Int,
        lineTimingsJson: String = "",
    ): String {
        val lines = lyricLines(content)
        if (lines.isEmpty()) return ""
        val timings = LineTimingCodec.decode(lineTimingsJson)
        val out = StringBuilder()
        if (timings.isNotEmpty()) {
            var lastMs = -1
            for (line in lines) {
                val ms = timings[line.sourceLineIndex] ?: continue
                // Lines without a timing are skipped, and so is any timing earlier than the last
                // one written, which keeps timestamps non-decreasing: timings 1000, 800 and 2000
                // emit only 1000 and 2000.
                if (ms < lastMs) continue
                out.append(formatLrcTimestamp(ms.toLong()))
                    .append(line.text)
                    .append('\n')
                lastMs = ms
            }
            // When no line had a usable timing, out is still empty and the BPM spacing below fills
            // it.
            if (out.isNotEmpty()) return out.toString()
        }
        var ms = 0L
        val step = lineDurationMs(bpm)
        for (line in lines) {
            // At 120 BPM the lines get [00:00.00], [00:00.50], [00:01.00] and so on.
            out.append(formatLrcTimestamp(ms)).append(line.text).append('\n')
            ms += step
        }
        return out.toString()
    }

    fun buildSrt(
        content: String,
        bpm: Int,
        lineTimingsJson: String = "",
    ): String {
        val lines = lyricLines(content)
        if (lines.isEmpty()) return ""
        val timings = LineTimingCodec.decode(lineTimingsJson)
        val out = StringBuilder()
        if (timings.isNotEmpty()) {
            var index = 1
            var lastStart = -1
            for (i in lines.indices) {
                val line = lines[i]
                val start = timings[line.sourceLineIndex] ?: continue
                if (start < lastStart) continue
                // The end is the next later line that has any timing, even one that will itself be
                // skipped as out of order. The last timed line ends one beat after its start.
                val nextStart = lines
                    .drop(i + 1)
                    .firstNotNullOfOrNull { timings[it.sourceLineIndex] }
                val end = nextStart ?: (start + lineDurationMs(bpm).toInt())
                out.append(index).append('\n')
                out.append(formatSrtTimestamp(start.toLong()))
                    .append(" --> ")
                    .append(formatSrtTimestamp(end.toLong().coerceAtLeast(start + 500L)))
                    .append('\n')
                out.append(line.text).append("\n\n")
                lastStart = start
                index += 1
            }
            if (out.isNotEmpty()) return out.toString()
        }
        var ms = 0L
        val step = lineDurationMs(bpm)
        // Fallback cues are numbered from 1 and placed back to back, each lasting one beat.
        lines.forEachIndexed { i, line ->
            val end = ms + step
            out.append(i + 1).append('\n')
            out.append(formatSrtTimestamp(ms)).append(" --> ")
                .append(formatSrtTimestamp(end)).append('\n')
            out.append(line.text).append("\n\n")
            ms = end
        }
        return out.toString()
    }

    fun shareLrc(context: Context, note: Note, bpm: Int) {
        val body = buildLrc(note.content, bpm, note.lineTimingsJson)
        shareTextFile(context, note, body, extension = "lrc", mimeType = "text/plain")
    }

    fun shareSrt(context: Context, note: Note, bpm: Int) {
        val body = buildSrt(note.content, bpm, note.lineTimingsJson)
        shareTextFile(context, note, body, extension = "srt", mimeType = "application/x-subrip")
    }

    private fun shareTextFile(
        context: Context,
        note: Note,
        body: String,
        extension: String,
        mimeType: String,
    ) {
        val dir = File(context.cacheDir, "export").apply { mkdirs() }
        // Each run of characters other than letters, digits, underscore and hyphen becomes one
        // underscore, so "My Song!" becomes "My_Song_", and a blank result becomes "lyrics".
        val safeTitle = note.title.replace(Regex("[^\\p{L}\\d_-]+"), "_").ifBlank { "lyrics" }
        // Exports with the same title and extension overwrite the same cache file.
        val file = File(dir, "$safeTitle.$extension")
        file.writeText(body, Charsets.UTF_8)
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the export directory.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, note.title)
            // Without this grant the receiving app cannot read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Minutes are not capped, so 65432 ms gives [01:05.43] and 3,600,000 ms gives [60:00.00].
     */
    private fun formatLrcTimestamp(ms: Long): String {
        val mins = (ms / 60_000L).toInt()
        val secs = (ms % 60_000L) / 1000L
        val centis = (ms % 1000L) / 10L
        return String.format(Locale.US, "[%02d:%02d.%02d]", mins, secs, centis)
    }

    /**
     * For example, 3723004 ms gives 01:02:03,004.
     */
    private fun formatSrtTimestamp(ms: Long): String {
        val hours = (ms / 3_600_000L).toInt()
        val mins = ((ms % 3_600_000L) / 60_000L)
        val secs = (ms % 60_000L) / 1000L
        val millis = ms % 1000L
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, mins, secs, millis)
    }
}
