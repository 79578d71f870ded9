package com.caldador.ui.drawing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers DrawingViewModel with Hilt's view model maps: KeyModule adds an entry of true keyed by
 * the class, and BindsModule binds the instance as a ViewModel under the same key.
 */
public final class DrawingViewModel_HiltModules {
  /**
   * The private constructor blocks instances; the class only groups the two nested modules.
   */
  private DrawingViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DrawingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DrawingViewModel.class)
    public abstract ViewModel binds(DrawingViewModel vm);
  }
}
