/*
 * Builds RecentNotesRepository objects for Dagger, handing each one the Context that the provider
 * returns when get runs rather than when the factory is created.
 */
package com.caldador.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecentNotesRepository_Factory implements Factory<RecentNotesRepository> {
  private final Provider<Context> contextProvider;

  public RecentNotesRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecentNotesRepository get() {
    return newInstance(contextProvider.get());
  }

  public static RecentNotesRepository_Factory create(Provider<Context> contextProvider) {
    return new RecentNotesRepository_Factory(contextProvider);
  }

  /**
   * Works without Dagger as well: any Context passed here goes straight to the constructor.
   */
  public static RecentNotesRepository newInstance(Context context) {
    return new RecentNotesRepository(context);
  }
}
