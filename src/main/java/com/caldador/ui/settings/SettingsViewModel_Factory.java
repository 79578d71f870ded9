/*
 * Creates SettingsViewModel instances from an application Context and the settings and note
 * repositories. The constructor and the static create method only keep the three providers. get()
 * resolves each provider once per call and passes the values, in the order context, settings
 * repository, note repository, to newInstance and on to the view model constructor.
 */
package com.caldador.ui.settings;

import android.content.Context;

import com.caldador.data.repository.NoteRepository;
import com.caldador.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<NoteRepository> noteRepositoryProvider;

  public SettingsViewModel_Factory(Provider<Context> appContextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<NoteRepository> noteRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.noteRepositoryProvider = noteRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // No instance is cached, so every call produces a separate view model and a new round of
    // provider lookups.
    return newInstance(appContextProvider.get(), settingsRepositoryProvider.get(), noteRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<NoteRepository> noteRepositoryProvider) {
    return new SettingsViewModel_Factory(appContextProvider, settingsRepositoryProvider, noteRepositoryProvider);
  }

  // Usable without providers when the three values are already at hand.
  public static SettingsViewModel newInstance(Context appContext,
      SettingsRepository settingsRepository, NoteRepository noteRepository) {
    return new SettingsViewModel(appContext, settingsRepository, noteRepository);
  }
}
