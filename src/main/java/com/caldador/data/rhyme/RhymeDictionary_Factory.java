/*
 * Creates RhymeDictionary objects for Dagger from a Context that is resolved through the provider
 * on each get call.
 */
package com.caldador.data.rhyme;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RhymeDictionary_Factory implements Factory<RhymeDictionary> {
  private final Provider<Context> contextProvider;

  public RhymeDictionary_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RhymeDictionary get() {
    // Nothing is cached here, so every call constructs another dictionary.
    return newInstance(contextProvider.get());
  }

  public static RhymeDictionary_Factory create(Provider<Context> contextProvider) {
    return new RhymeDictionary_Factory(contextProvider);
  }

  public static RhymeDictionary newInstance(Context context) {
    return new RhymeDictionary(context);
  }
}
