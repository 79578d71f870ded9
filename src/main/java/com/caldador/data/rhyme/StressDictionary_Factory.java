/*
 * Builds StressDictionary objects for Dagger, passing each one the Context the provider yields
 * when get is called.
 */
package com.caldador.data.rhyme;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StressDictionary_Factory implements Factory<StressDictionary> {
  private final Provider<Context> contextProvider;

  public StressDictionary_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StressDictionary get() {
    return newInstance(contextProvider.get());
  }

  public static StressDictionary_Factory create(Provider<Context> contextProvider) {
    return new StressDictionary_Factory(contextProvider);
  }

  /**
   * Called by get, and also usable directly with any Context; it does nothing beyond the
   * constructor call.
   */
  public static StressDictionary newInstance(Context context) {
    return new StressDictionary(context);
  }
}
