package com.caldador.ui.notes;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Adds NotesListViewModel to the ViewModel map and the key set; both entries use the same class
 * key, which must stay in step with the bound class.
 */
public final class NotesListViewModel_HiltModules {
  private NotesListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Lazy class key avoids loading NotesListViewModel before it is actually requested.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NotesListViewModel.class)
    public abstract ViewModel binds(NotesListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key's presence matters; the boolean value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NotesListViewModel.class)
    @SuppressWarnings("deprecation")
    public static boolean provide() {
      return true;
    }
  }
}
