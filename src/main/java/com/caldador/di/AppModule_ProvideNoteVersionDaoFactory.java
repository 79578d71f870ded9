/*
 * Exposes the NoteVersionDao that AppModule derives from the AppDatabase, so Dagger can inject the
 * DAO without callers touching the database. get resolves the database from its provider and
 * passes it through provideNoteVersionDao.
 */
package com.caldador.di;

import com.caldador.data.local.AppDatabase;
import com.caldador.data.local.dao.NoteVersionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideNoteVersionDaoFactory implements Factory<NoteVersionDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideNoteVersionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public NoteVersionDao get() {
    return provideNoteVersionDao(dbProvider.get());
  }

  public static AppModule_ProvideNoteVersionDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideNoteVersionDaoFactory(dbProvider);
  }

  public static NoteVersionDao provideNoteVersionDao(AppDatabase db) {
    // checkNotNullFromProvides throws if the module method returns null, so a null DAO is never
    // handed out.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNoteVersionDao(db));
  }
}
