/*
 * Provides the RhymeMatcher that AppModule builds from two inputs, a RhymeDictionary and a
 * StressDictionary, each resolved through its own provider when get runs. The static create method
 * wires providers into a factory, while provideRhymeMatcher lets callers skip the providers and
 * pass dictionaries they already hold. Both paths end in the same module call.
 */
package com.caldador.di;

import com.caldador.data.rhyme.RhymeDictionary;
import com.caldador.data.rhyme.RhymeMatcher;
import com.caldador.data.rhyme.StressDictionary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRhymeMatcherFactory implements Factory<RhymeMatcher> {
  private final Provider<RhymeDictionary> dictionaryProvider;

  private final Provider<StressDictionary> stressDictionaryProvider;

  public AppModule_ProvideRhymeMatcherFactory(Provider<RhymeDictionary> dictionaryProvider,
      Provider<StressDictionary> stressDictionaryProvider) {
    this.dictionaryProvider = dictionaryProvider;
    this.stressDictionaryProvider = stressDictionaryProvider;
  }

  @Override
  public RhymeMatcher get() {
    // The rhyme dictionary is resolved before the stress dictionary, matching the module method's
    // parameter order.
    return provideRhymeMatcher(dictionaryProvider.get(), stressDictionaryProvider.get());
  }

  public static AppModule_ProvideRhymeMatcherFactory create(
      Provider<RhymeDictionary> dictionaryProvider,
      Provider<StressDictionary> stressDictionaryProvider) {
    return new AppModule_ProvideRhymeMatcherFactory(dictionaryProvider, stressDictionaryProvider);
  }

  public static RhymeMatcher provideRhymeMatcher(RhymeDictionary dictionary,
      StressDictionary stressDictionary) {
    // A null returned by the module method is rejected here with an exception instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRhymeMatcher(dictionary, stressDictionary));
  }
}
