/*
 * Declares the Room database over notes, note versions and folders at schema version 11, with one
 * migration for each step from 1 to 11, each built by the migration helper.
 */
package com.caldador.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.caldador.data.local.dao.FolderDao
import com.caldador.data.local.dao.NoteDao
import com.caldador.data.local.dao.NoteVersionDao
import com.caldador.data.local.entity.FolderEntity
import com.caldador.data.local.entity.NoteEntity
import com.caldador.data.local.entity.NoteVersionEntity

/**
 * With exportSchema off, Room writes no schema file; a change to any entity needs a higher version
 * here and a matching migration below for existing databases.
 */
@Database(
    entities = [NoteEntity::class, NoteVersionEntity::class, FolderEntity::class],
    version = 11,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao
    abstract fun noteVersionDao(): NoteVersionDao
    abstract fun folderDao(): FolderDao
}

// Version 1 held notes(id, title, content, createdAt, updatedAt); each step adds what came later.
private fun migration(from: Int, vararg sql: String) = object : Migration(from, from + 1) {
    // Statements run in the given order on the open database; an exception from any of them stops
    // the upgrade.
    override fun migrate(db: SupportSQLiteDatabase) = sql.forEach { db.execSQL(it) }
}

val MIGRATION_1_2 = migration(1, "ALTER TABLE notes ADD COLUMN tagsCsv TEXT NOT NULL DEFAULT ''")
val MIGRATION_2_3 = migration(2, "ALTER TABLE notes ADD COLUMN languageCode TEXT")
val MIGRATION_3_4 = migration(3, "ALTER TABLE notes ADD COLUMN pinned INTEGER NOT NULL DEFAULT 0")
/**
 * Existing notes get folderId 0 and folderName '', the same no-folder pair that
 * FolderDao.clearNotesFolder writes back.
 */
val MIGRATION_4_5 = migration(
    4,
    "CREATE TABLE IF NOT EXISTS folders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, sortOrder INTEGER NOT NULL)",
    "ALTER TABLE notes ADD COLUMN folderName TEXT NOT NULL DEFAULT ''",
    "ALTER TABLE notes ADD COLUMN folderId INTEGER NOT NULL DEFAULT 0"
)
val MIGRATION_5_6 = migration(
    5,
    "ALTER TABLE notes ADD COLUMN collabCode TEXT",
    "ALTER TABLE notes ADD COLUMN collabHostNoteId INTEGER NOT NULL DEFAULT 0"
)
/**
 * deletedAt has no default, so existing notes get NULL and count as active in the NoteDao queries.
 */
val MIGRATION_6_7 = migration(
    6,
    "ALTER TABLE notes ADD COLUMN isFavorite INTEGER NOT NULL DEFAULT 0",
    "ALTER TABLE notes ADD COLUMN deletedAt INTEGER"
)
val MIGRATION_7_8 = migration(7, "ALTER TABLE notes ADD COLUMN drawingJson TEXT NOT NULL DEFAULT ''")
val MIGRATION_8_9 = migration(
    8,
    "ALTER TABLE notes ADD COLUMN formatJson TEXT NOT NULL DEFAULT ''",
    "CREATE TABLE IF NOT EXISTS note_versions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, noteId INTEGER NOT NULL, content TEXT NOT NULL, formatJson TEXT NOT NULL, createdAt INTEGER NOT NULL)"
)
val MIGRATION_9_10 = migration(
    9,
    "ALTER TABLE notes ADD COLUMN lineTimingsJson TEXT NOT NULL DEFAULT ''",
    "ALTER TABLE notes ADD COLUMN lineVoiceJson TEXT NOT NULL DEFAULT ''"
)
/**
 * A bpm of 0 stands for no tempo; the editor uses a note's bpm only within 40..240.
 */
val MIGRATION_10_11 = migration(10, "ALTER TABLE notes ADD COLUMN bpm INTEGER NOT NULL DEFAULT 0")
