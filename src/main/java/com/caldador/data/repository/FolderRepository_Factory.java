/*
 * Builds FolderRepository objects for Dagger by taking a FolderDao from the injected provider each
 * time get is called; nothing is cached here, so every call yields a new repository.
 */
package com.caldador.data.repository;

import com.caldador.data.local.dao.FolderDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FolderRepository_Factory implements Factory<FolderRepository> {
  private final Provider<FolderDao> folderDaoProvider;

  public FolderRepository_Factory(Provider<FolderDao> folderDaoProvider) {
    this.folderDaoProvider = folderDaoProvider;
  }

  @Override
  public FolderRepository get() {
    // The DAO is requested at call time, not when the factory is built.
    return newInstance(folderDaoProvider.get());
  }

  public static FolderRepository_Factory create(Provider<FolderDao> folderDaoProvider) {
    return new FolderRepository_Factory(folderDaoProvider);
  }

  public static FolderRepository newInstance(FolderDao folderDao) {
    return new FolderRepository(folderDao);
  }
}
