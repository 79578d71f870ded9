/*
 * Supplies RhymeRepository objects to Dagger, each wrapping a RhymeMatcher taken from the matcher
 * provider at the time of the get call.
 */
package com.caldador.data.repository;

import com.caldador.data.rhyme.RhymeMatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RhymeRepository_Factory implements Factory<RhymeRepository> {
  private final Provider<RhymeMatcher> matcherProvider;

  public RhymeRepository_Factory(Provider<RhymeMatcher> matcherProvider) {
    this.matcherProvider = matcherProvider;
  }

  @Override
  public RhymeRepository get() {
    // The provider decides whether the matcher is shared or new; this factory always builds a new
    // repository.
    return newInstance(matcherProvider.get());
  }

  public static RhymeRepository_Factory create(Provider<RhymeMatcher> matcherProvider) {
    return new RhymeRepository_Factory(matcherProvider);
  }

  public static RhymeRepository newInstance(RhymeMatcher matcher) {
    return new RhymeRepository(matcher);
  }
}
