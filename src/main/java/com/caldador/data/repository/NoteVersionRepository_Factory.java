/*
 * Creates NoteVersionRepository objects for Dagger from a NoteVersionDao obtained through a
 * provider; get resolves the DAO and hands it to newInstance, which holds the only constructor
 * call.
 */
package com.caldador.data.repository;

import com.caldador.data.local.dao.NoteVersionDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NoteVersionRepository_Factory implements Factory<NoteVersionRepository> {
  private final Provider<NoteVersionDao> versionDaoProvider;

  public NoteVersionRepository_Factory(Provider<NoteVersionDao> versionDaoProvider) {
    this.versionDaoProvider = versionDaoProvider;
  }

  @Override
  public NoteVersionRepository get() {
    // A new repository is made on every call, since nothing here keeps the result.
    return newInstance(versionDaoProvider.get());
  }

  public static NoteVersionRepository_Factory create(
      Provider<NoteVersionDao> versionDaoProvider) {
    return new NoteVersionRepository_Factory(versionDaoProvider);
  }

  public static NoteVersionRepository newInstance(NoteVersionDao versionDao) {
    return new NoteVersionRepository(versionDao);
  }
}
