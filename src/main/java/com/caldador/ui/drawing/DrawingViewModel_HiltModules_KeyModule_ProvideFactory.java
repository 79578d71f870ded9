/*
 * Dagger factory for KeyModule's boolean entry; it always returns true by delegating to
 * KeyModule.provide.
 */
package com.caldador.ui.drawing;

import dagger.internal.Factory;

public final class DrawingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DrawingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DrawingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the one shared factory until create is first called, and JVM class
   * initialization runs that creation only once, even with concurrent callers.
   */
  private static final class InstanceHolder {
    private static final DrawingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DrawingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
