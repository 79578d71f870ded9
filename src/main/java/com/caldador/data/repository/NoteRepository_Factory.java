/*
 * Supplies NoteRepository objects to Dagger, pairing a NoteDao and a FolderDao fetched from two
 * providers when get is called. The static create method builds the factory from providers, while
 * newInstance constructs a repository directly from DAOs that are already in hand.
 */
package com.caldador.data.repository;

import com.caldador.data.local.dao.FolderDao;
import com.caldador.data.local.dao.NoteDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NoteRepository_Factory implements Factory<NoteRepository> {
  private final Provider<NoteDao> noteDaoProvider;

  private final Provider<FolderDao> folderDaoProvider;

  public NoteRepository_Factory(Provider<NoteDao> noteDaoProvider,
      Provider<FolderDao> folderDaoProvider) {
    this.noteDaoProvider = noteDaoProvider;
    this.folderDaoProvider = folderDaoProvider;
  }

  @Override
  public NoteRepository get() {
    // The DAOs are resolved in the constructor's parameter order, note DAO first, then folder DAO;
    // a new repository is made on every call.
    return newInstance(noteDaoProvider.get(), folderDaoProvider.get());
  }

  public static NoteRepository_Factory create(Provider<NoteDao> noteDaoProvider,
      Provider<FolderDao> folderDaoProvider) {
    return new NoteRepository_Factory(noteDaoProvider, folderDaoProvider);
  }

  public static NoteRepository newInstance(NoteDao noteDao, FolderDao folderDao) {
    return new NoteRepository(noteDao, folderDao);
  }
}
