package com.caldador.ui.editor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers EditorViewModel in the ViewModel maps; both nested modules must use the same key or
 * the lookup by class finds one entry without the other.
 */
public final class EditorViewModel_HiltModules {
  private EditorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Keyed by class name lazily so the class is not loaded until a ViewModel of this type is
     * requested.
     */
    @Binds
    @IntoMap
    @LazyClassKey(EditorViewModel.class)
    public abstract ViewModel binds(EditorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks the class as present in the key set; the value itself is never the
     * point.
     */
    @Provides
    @IntoMap
    @LazyClassKey(EditorViewModel.class)
    @SuppressWarnings("deprecation")
    public static boolean provide() {
      return true;
    }
  }
}
