/*
 * Supplies app-wide Hilt bindings: one Room database built with its chain of schema migrations,
 * the DAOs taken from it, and one RhymeMatcher wired with the rhyme and stress dictionaries. The
 * DAO providers are unscoped, but each of them reads from the same singleton database instance.
 */
package com.caldador.di

import android.content.Context
import androidx.room.Room
import com.caldador.data.local.AppDatabase
import com.caldador.data.local.MIGRATION_10_11
import com.caldador.data.local.MIGRATION_1_2
import com.caldador.data.local.MIGRATION_2_3
import com.caldador.data.local.MIGRATION_3_4
import com.caldador.data.local.MIGRATION_4_5
import com.caldador.data.local.MIGRATION_5_6
import com.caldador.data.local.MIGRATION_6_7
import com.caldador.data.local.MIGRATION_7_8
import com.caldador.data.local.MIGRATION_8_9
import com.caldador.data.local.MIGRATION_9_10
import com.caldador.data.local.dao.FolderDao
import com.caldador.data.local.dao.NoteDao
import com.caldador.data.local.dao.NoteVersionDao
import com.caldador.data.rhyme.RhymeDictionary
import com.caldador.data.rhyme.RhymeMatcher
import com.caldador.data.rhyme.StressDictionary
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase {
        // Room applies the listed migrations in sequence from the stored schema version upward;
        // when no chain covers a version jump, fallbackToDestructiveMigration drops and recreates
        // the tables, so stored data is lost.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "rhyme_note.db",
        ).addMigrations(
            MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5,
            MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8,
            MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11,
        )
        .fallbackToDestructiveMigration()
        .build()
    }

    /**
     * Unscoped, so every injection asks the singleton database again for its DAO.
     */
    @Provides
    fun provideNoteDao(db: AppDatabase): NoteDao = db.noteDao()

    @Provides
    fun provideNoteVersionDao(db: AppDatabase): NoteVersionDao = db.noteVersionDao()

    @Provides
    fun provideFolderDao(db: AppDatabase): FolderDao = db.folderDao()

    /**
     * One matcher per app; StressDictionary is itself a singleton whose word map loads from assets
     * on the first lookup.
     */
    @Provides
    @Singleton
    fun provideRhymeMatcher(
        dictionary: RhymeDictionary,
        stressDictionary: StressDictionary,
    ): RhymeMatcher = RhymeMatcher(dictionary, stressDictionary)
}
