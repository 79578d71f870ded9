/*
 * Creates InkRecognizer objects for Dagger, handing each one the Context the provider returns at
 * get time.
 */
package com.caldador.drawing.ink;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InkRecognizer_Factory implements Factory<InkRecognizer> {
  private final Provider<Context> contextProvider;

  public InkRecognizer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public InkRecognizer get() {
    // Every call goes through newInstance, so each call yields a separate recognizer.
    return newInstance(contextProvider.get());
  }

  public static InkRecognizer_Factory create(Provider<Context> contextProvider) {
    return new InkRecognizer_Factory(contextProvider);
  }

  public static InkRecognizer newInstance(Context context) {
    return new InkRecognizer(context);
  }
}
