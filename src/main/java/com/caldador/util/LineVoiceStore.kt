/*
 * Manages voice recordings tied to lyric lines, kept as files under a line_voice directory in app
 * storage and named from the note id and line index. Only the bare file name from relativeName is
 * passed around, and resolve turns it back into a File. Recorder writes AAC audio in an MPEG-4
 * container to one target file, and its stop returns that name only when a non-empty file was
 * written. Player plays one file at a time and releases any earlier MediaPlayer before starting
 * another.
 */
package com.caldador.util

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/**
 * Stores voice notes attached to specific lyric lines.
 * Files live under [Context.getFilesDir]/line_voice/.
 */
object LineVoiceStore {
    private const val DIR = "line_voice"

    /**
     * Creates the directory on demand, so every File built from it has a parent in place.
     */
    fun voiceDir(context: Context): File {
        val dir = File(context.filesDir, DIR)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun fileFor(context: Context, noteId: Long, lineIndex: Int): File =
        File(voiceDir(context), "n${noteId}_l${lineIndex}.m4a")

    /**
     * Yields the same name fileFor uses, so resolve(context, relativeName(12, 3)) points at the
     * same file as fileFor(context, 12, 3), "n12_l3.m4a".
     */
    fun relativeName(noteId: Long, lineIndex: Int): String = "n${noteId}_l${lineIndex}.m4a"

    fun resolve(context: Context, relativeName: String): File =
        File(voiceDir(context), relativeName)

    /**
     * A missing file makes delete return false, which is ignored.
     */
    fun deleteFile(context: Context, relativeName: String) {
        resolve(context, relativeName).delete()
    }

    /**
     * Holds at most one active MediaRecorder, always writing to the same target file.
     */
    class Recorder(private val context: Context, private val target: File) {
        private var recorder: MediaRecorder? = null

        fun start(): Boolean {
            // Ends and releases any running recording before the target is deleted and reused.
            stop()
            target.parentFile?.mkdirs()
            if (target.exists()) target.delete()
            // Any failure while setting up or starting releases the new recorder, returns false and
            // leaves recorder null.
            var created: MediaRecorder? = null
            return runCatching {
                @Suppress("DEPRECATION")
                val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MediaRecorder(context)
                } else {
                    MediaRecorder()
                }
                created = r
                // MediaRecorder requires this order of source, format, encoder, output file,
                // prepare and start, and a wrong state throws, which runCatching turns into false.
                r.setAudioSource(MediaRecorder.AudioSource.MIC)
                r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                r.setOutputFile(target.absolutePath)
                r.prepare()
                r.start()
                recorder = r
                true
            }.onFailure { created?.release() }.getOrDefault(false)
        }

        fun stop(): String? {
            val r = recorder ?: return null
            return runCatching {
                r.stop()
                // MediaRecorder.stop throws when no valid audio was captured, for example after a
                // very short take, and then the result is null.
                if (target.exists() && target.length() > 0) target.name else null
            }.getOrNull().also {
                // Released even when stop throws, so the microphone is never left held.
                r.release()
                recorder = null
            }
        }

        /**
         * Discards the take: it stops and releases while ignoring errors, then deletes the target
         * so no partial file remains.
         */
        fun cancel() {
            runCatching { recorder?.stop() }
            runCatching { recorder?.release() }
            recorder = null
            target.delete()
        }
    }

    class Player {
        private var player: MediaPlayer? = null

        fun play(context: Context, relativeName: String, onDone: () -> Unit = {}) {
            // Calling play while another file plays cuts the first one off.
            stop()
            val f = resolve(context, relativeName)
            // A missing file returns silently and onDone is not called.
            if (!f.exists()) return
            runCatching {
                val mp = MediaPlayer()
                // Held from the start, so a failed prepare is released by stop below.
                player = mp
                mp.setDataSource(f.absolutePath)
                // The player is stopped but kept until the next stop or play, so isPlaying reports
                // false from then on.
                mp.setOnCompletionListener {
                    it.stop()
                    onDone()
                }
                mp.prepare()
                mp.start()
            }.onFailure { stop() }
        }

        fun stop() {
            runCatching { player?.stop() }
            runCatching { player?.release() }
            player = null
        }

        val isPlaying: Boolean get() = player?.isPlaying == true
    }
}
