/*
 * Exercises the notes repository and the settings store under Robolectric. Each test writes
 * through notes() or settings(), then reads the data back by id, through a NotesFilter flow, or
 * through the settings flow. The checks cover stored fields, tag search, trash purging, migration
 * from a version 1 schema and the bound on a settings value. Every flow is read once with first(),
 * so each assertion sees the current value and no later updates.
 */
package com.caldador.data

import android.database.sqlite.SQLiteDatabase
import com.caldador.app
import com.caldador.data.repository.NotesFilter
import com.caldador.domain.model.AppColorScheme
import com.caldador.domain.model.MeterType
import com.caldador.domain.model.Note
import com.caldador.domain.model.NotesListSection
import com.caldador.domain.model.RhymeLanguage
import com.caldador.freshSettings
import com.caldador.io
import com.caldador.notes
import com.caldador.settings
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Both timestamps are zero. A non-null deletedAt puts the note in the trash, which the purge
     * test relies on.
     */
    private fun note(title: String, deletedAt: Long? = null) =
        Note(title = title, content = "line of $title", createdAt = 0, updatedAt = 0, deletedAt = deletedAt)

    @Test fun noteKeepsItsFieldsAndIsFoundByTag() = io {
        val id = notes().upsert(note("A").copy(tags = listOf("rock", "demo"), language = RhymeLanguage.EN, bpm = 120))
        val saved = notes().getNote(id)!!
        assertEquals(listOf("rock", "demo") to RhymeLanguage.EN, saved.tags to saved.language)
        assertEquals(120, saved.bpm)
        // Neither the title "A" nor the content "line of A" contains "demo", so this match can
        // only come from the tag list.
        assertEquals(listOf(id), notes().observeNotes(NotesFilter(query = "demo")).first().map { it.id })
    }

    @Test fun purgeRemovesOnlyTrashOlderThanThirtyDays() = io {
        // One day is 86,400,000 ms. The old note was deleted 31 days ago and the recent one 1 day
        // ago, one on each side of the thirty-day limit.
        val day = 24L * 60 * 60 * 1000
        val old = notes().upsert(note("old", System.currentTimeMillis() - 31 * day))
        val recent = notes().upsert(note("recent", System.currentTimeMillis() - day))
        notes().upsert(note("alive"))
        // The return value counts removed notes. Only the 31-day-old one is counted; the recent
        // trash and the note that was never deleted are not.
        assertEquals(1, notes().purgeTrashOlderThanDays())
        assertNull(notes().getNote(old))
        assertEquals(listOf(recent), notes().observeNotes(NotesFilter(NotesListSection.Trash)).first().map { it.id })
    }

    @Test fun migrationFromVersionOneKeepsTheNote() = io {
        // The version 1 file is written before notes() is first used in this test. The repository
        // therefore opens an existing version 1 database and has to carry the row with id 7 over
        // to the current schema.
        val file = app.getDatabasePath("rhyme_note.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT NOT NULL, content TEXT NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)")
            it.execSQL("INSERT INTO notes VALUES (7, 'Old song', 'first verse', 1, 2)")
            it.version = 1
        }
        val migrated = notes().getNote(7)!!
        assertEquals("Old song" to "first verse", migrated.title to migrated.content)
    }

    @Test fun settingsRoundTripWithTheirBounds() = io {
        freshSettings()
        settings().setColorScheme(AppColorScheme.entries.last())
        settings().setMeterType(MeterType.IAMB)
        settings().setAutoBackupIntervalHours(200)
        val s = settings().settings.first()
        assertEquals(AppColorScheme.entries.last(), s.colorScheme)
        assertEquals(MeterType.IAMB, s.meterType)
        // The interval was set to 200 but reads back as 168, so the setter caps the value.
        assertEquals(168, s.autoBackupIntervalHours)
    }
}
