/*
 * Drives the editor's audio features through MainActivity under Robolectric. These are voice
 * dictation from a shadow speech recogniser, a backing track chosen through the document picker
 * with per-line sync times and per-line voice takes, and the drum machine's playback, BPM,
 * clearing and lane volume. Most UI tests go through open, which grants RECORD_AUDIO, stores a
 * note and waits for the editor. Media tests register ShadowMediaPlayer durations before the
 * screen loads a file. The last three tests check DrumSequencer timing and the DrumPatternCodec
 * and LineTimingCodec formats without any UI.
 */
package com.caldador.ui.editor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.test.core.app.ActivityScenario
import com.caldador.MainActivity
import com.caldador.R
import com.caldador.app
import com.caldador.text
import com.caldador.closeApps
import com.caldador.domain.model.DrumPad
import com.caldador.domain.model.DrumPattern
import com.caldador.domain.model.Note
import com.caldador.freshSettings
import com.caldador.io
import com.caldador.launchApp
import com.caldador.untilEditorShows
import com.caldador.notes
import com.caldador.util.DrumPatternCodec
import com.caldador.util.DrumPatternStore
import com.caldador.util.DrumSamplePlayer
import com.caldador.util.DrumSequencer
import com.caldador.util.LineTimingCodec
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class EditorAudioTest {
    @get:Rule val compose = createEmptyComposeRule()
    @After fun close() = closeApps()
    private fun tap(id: Int) = compose.onNodeWithText(text(id)).performClick()
    private fun tapIcon(id: Int) = compose.onNodeWithContentDescription(text(id)).performClick()

    /**
     * Returns the new note's id together with the scenario. The extras lambda runs after
     * open_note_id is put, so a test can add flags such as auto_voice to the launch intent.
     */
    private fun open(content: String = "One line\nTwo line", extras: Intent.() -> Unit = {}): Pair<Long, ActivityScenario<MainActivity>> {
        freshSettings()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val id = io { notes().upsert(Note(title = "t", content = content, createdAt = 1, updatedAt = 1)) }
        return id to launchApp { putExtra("open_note_id", id); extras() }.also { compose.untilEditorShows(content) }
    }

    /** Opens the backing-track panel and picks a one-minute track as the document picker would. */
    private fun pickTrack(scenario: ActivityScenario<MainActivity>) {
        val uri = Uri.parse("content://test/track.mp3")
        // Registers a 60,000 ms duration for this URI so the shadow media player can prepare the
        // track when the screen opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(60_000, 0))
        tapIcon(R.string.backing_track_open)
        tap(R.string.backing_track_pick)
        scenario.onActivity {
            // Fails unless tapping the pick button launched an ACTION_OPEN_DOCUMENT request for a
            // result.
            val started = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        compose.waitForIdle()
    }

    /**
     * Builds a recogniser result bundle that holds one candidate string under RESULTS_RECOGNITION.
     */
    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    @Test fun autoVoiceDictatesIntoTheNoteWithOneSessionTag() {
        // Adds a recognition service that resolves through the package manager, so a query for
        // recognition services finds one when the editor starts dictating at launch.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "rec"; name = "rec.S" } })
        open("Start") { putExtra("auto_voice", true) }
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnPartialResults(results("hello"))
        recognizer.triggerOnPartialResults(results("hello wor"))
        recognizer.triggerOnResults(results("hello world"))
        recognizer.triggerOnResults(results("again"))
        compose.waitForIdle()
        // Partial results are not written into the note. Each final result is appended with ". "
        // after it, and a single "[голос]" tag covers the whole session.
        compose.onNodeWithText("Start[голос] hello world. again. ", substring = true).assertExists()
        tapIcon(R.string.voice_input)
        // Tapping the voice button a second time stops dictation. After one second of looper time,
        // the recogniser has been destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed)
    }

    @Test fun backingTrackPlaysAndLinesSyncToIt() {
        val (id, scenario) = open((1..13).joinToString("\n") { "Line $it" })
        pickTrack(scenario)
        compose.onNodeWithText(text(R.string.backing_track_unknown)).assertExists()
        // Every lyric line gets a sync row, the thirteenth too.
        compose.onAllNodesWithText("●").assertCountEquals(13)
        tapIcon(R.string.backing_track_play_pause)
        tapIcon(R.string.backing_track_loop)
        // The first line's dot stores a time shown as 0:00. After that time is tapped, clear-all
        // must leave no 0:00 anywhere on screen.
        compose.onAllNodesWithText("●").onFirst().performScrollTo().performClick()
        compose.onNodeWithText("0:00").performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.line_sync_clear_all)).performScrollTo().performClick()
        compose.onAllNodesWithText("0:00").assertCountEquals(0)
        compose.onNodeWithContentDescription(text(R.string.backing_track_stop)).performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.backing_track_clear)).performScrollTo().performClick()
        compose.onAllNodesWithText(text(R.string.backing_track_unknown)).assertCountEquals(0)
        // Clearing the track also removes what BackingTrackStore keeps for this note, so loading
        // it returns null.
        assertEquals(null, com.caldador.util.BackingTrackStore.load(app, id))
    }

    @Test fun voiceTakePerLineRecordsPlaysAndClears() {
        val (id, scenario) = open()
        pickTrack(scenario)
        compose.onAllNodesWithContentDescription(text(R.string.line_voice_record)).onFirst().performScrollTo().performClick()
        val take = File(app.filesDir, "line_voice/n${id}_l0.m4a").apply { writeBytes(ByteArray(8)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        compose.onAllNodesWithContentDescription(text(R.string.line_voice_record)).onFirst().performScrollTo().performClick()
        compose.onNodeWithContentDescription(text(R.string.line_voice_play)).performScrollTo().performClick()
        compose.onNodeWithContentDescription(text(R.string.line_voice_clear)).performScrollTo().performClick()
        // Clearing deletes the take file and removes the play button.
        assertFalse(take.exists())
        compose.onAllNodesWithContentDescription(text(R.string.line_voice_play)).assertCountEquals(0)
    }

    @Test fun drumMachinePlaysStoredPatternAndEditsIt() {
        freshSettings()
        val id = io { notes().upsert(Note(title = "t", content = "x", createdAt = 1, updatedAt = 1)) }
        // The note already has an 8-step pattern with kicks on steps 0 and 4 before the editor
        // opens, so the drum panel must load it from the store.
        DrumPatternStore.save(app, id, DrumPattern(8, mapOf(DrumPad.KICK to setOf(0, 4))))
        launchApp { putExtra("open_note_id", id) }
        compose.untilEditorShows("x")
        tapIcon(R.string.drum_machine_open)
        compose.onNodeWithText(app.getString(R.string.drum_steps_label, 8)).assertExists()
        tap(R.string.drum_play)
        tap(R.string.drum_stop)
        // With no BPM stored, the BPM label shows 90. Tapping it opens a field whose text is
        // replaced with 120.
        compose.onNodeWithText(app.getString(R.string.drum_bpm_label, 90)).performClick()
        compose.onNodeWithText("90").performTextReplacement("120")
        tap(R.string.done)
        compose.onNodeWithText(app.getString(R.string.drum_bpm_label, 120)).assertExists()
        compose.onNodeWithText(text(R.string.drum_kick_short)).performScrollTo().performClick()
        tap(R.string.drum_clear)
        // Both the new BPM and the cleared pattern are persisted for this note, not only shown on
        // screen.
        assertEquals(120, DrumPatternStore.loadBpm(app, id))
        assertTrue(DrumPatternStore.load(app, id).isEmpty)
        // Hold the lane's name, then drag left in four moves of 40 px (0.35 % a pixel each).
        compose.onNodeWithText(text(R.string.drum_kick_short)).performTouchInput {
            // Four moves of 40 px add up to 160 px, and 160 × 0.35 = 56 points, which takes the
            // kick lane from 100 down to 44.
            down(center); advanceEventTime(1_000); repeat(4) { moveBy(Offset(-40f, 0f)) }; up()
        }
        compose.waitForIdle()
        assertEquals(44, DrumPatternStore.loadLaneVolumes(app, id)[DrumPad.KICK])
        // The volume readout is gone once the finger is lifted.
        compose.onNodeWithText(app.getString(R.string.drum_lane_volume, 44)).assertDoesNotExist()
    }

    @Test fun stepTimingFollowsBpmClampedTo40To240() {
        // Runs a sequencer on an empty 8-step pattern for about 1,100 ms of wall time. It pumps
        // the main looper every 5 ms and counts the onStep calls.
        fun stepsIn(bpm: Int): Int {
            val seq = DrumSequencer(DrumSamplePlayer(app))
            var steps = 0
            seq.onStep = { steps++ }
            val scope = MainScope()
            seq.start(scope, bpm, { DrumPattern(8) }, { 100 })
            val end = System.currentTimeMillis() + 1100
            while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
            seq.stop(); scope.cancel()
            return steps
        }
        // 500 is above the ceiling, so the sequencer runs at 240. Since 1,100 / 125 = 8.8, the
        // range of 8 to 10 steps allows for where counting starts and for timing slack.
        assertTrue(stepsIn(500) in 8..10) // 240 bpm, 8 steps a bar: 125 ms a step
        // 10 is below the floor, so the sequencer runs at 40. Since 1,100 / 750 ≈ 1.5, the result
        // is 1 or 2 steps.
        assertTrue(stepsIn(10) in 1..2) // 40 bpm: 750 ms a step
    }

    @Test fun drumPatternCodecRoundTripsAndReadsLegacyHex() {
        val pattern = DrumPattern(12, mapOf(DrumPad.KICK to setOf(0, 11), DrumPad.CUSTOM_2 to setOf(3)))
        assertEquals(pattern.hits, DrumPatternCodec.decode(DrumPatternCodec.encode(pattern)).hits)
        assertEquals(12, DrumPatternCodec.decode(DrumPatternCodec.encode(pattern)).steps)
        // A step count of 99 is capped at 64. Step 70 lies outside the pattern and is dropped, as
        // is the unknown pad NOPE, leaving only SNARE on step 1.
        assertEquals(DrumPattern(64, mapOf(DrumPad.SNARE to setOf(1))), DrumPatternCodec.decode("@99;SNARE:1,70;NOPE:2"))
        // Without a step count the pattern has 16 steps, and 11 is read as hex. 0x11 is binary
        // 10001, with bits 0 and 4 set, so the kicks land on steps 0 and 4.
        assertEquals(DrumPattern(16, mapOf(DrumPad.KICK to setOf(0, 4))), DrumPatternCodec.decode("KICK:11"))
    }

    @Test fun lineTimingCodecRoundTripsAndListsLyricLines() {
        assertEquals(mapOf(0 to 1500, 3 to 0), LineTimingCodec.decode(LineTimingCodec.encode(mapOf(0 to 1500, 3 to 0))))
        // An empty map encodes to the empty string, and unreadable input decodes to an empty map.
        assertEquals("", LineTimingCodec.encode(emptyMap()))
        assertEquals(emptyMap<Int, Int>(), LineTimingCodec.decode("{broken"))
        assertEquals(listOf(0, 2), LineTimingCodec.lyricLineIndices("a\n \nb\n"))
    }
}
