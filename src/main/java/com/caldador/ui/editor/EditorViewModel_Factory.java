/*
 * Builds EditorViewModel instances from ten dependency providers. The constructor, or the static
 * create wrapper, stores the providers without resolving them. Each later get() call asks every
 * provider for a value at that moment and hands the ten results, in constructor order, to
 * newInstance, which calls the EditorViewModel constructor. Whether two view models share a
 * repository or a context therefore depends on what each provider returns, not on this class.
 */
package com.caldador.ui.editor;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.caldador.data.repository.FolderRepository;
import com.caldador.data.repository.NoteRepository;
import com.caldador.data.repository.NoteVersionRepository;
import com.caldador.data.repository.RecentNotesRepository;
import com.caldador.data.repository.RhymeRepository;
import com.caldador.data.repository.SettingsRepository;
import com.caldador.data.rhyme.StressDictionary;
import com.caldador.drawing.ink.InkRecognizer;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Silences compiler and lint warnings only; it has no effect on how instances are built.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EditorViewModel_Factory implements Factory<EditorViewModel> {
  // Supplies the Context passed as the view model's first constructor argument; it is read once
  // per get() call.
  private final Provider<Context> appContextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<NoteRepository> noteRepositoryProvider;

  private final Provider<RhymeRepository> rhymeRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<NoteVersionRepository> noteVersionRepositoryProvider;

  private final Provider<RecentNotesRepository> recentNotesRepositoryProvider;

  private final Provider<StressDictionary> stressDictionaryProvider;

  private final Provider<InkRecognizer> inkRecognizerProvider;

  // Only stores the providers and invokes none of them, so building this factory never creates a
  // repository, dictionary or recognizer, and a provider that fails does so first inside get().
  public EditorViewModel_Factory(Provider<Context> appContextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<NoteRepository> noteRepositoryProvider,
      Provider<RhymeRepository> rhymeRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<NoteVersionRepository> noteVersionRepositoryProvider,
      Provider<RecentNotesRepository> recentNotesRepositoryProvider,
      Provider<StressDictionary> stressDictionaryProvider,
      Provider<InkRecognizer> inkRecognizerProvider) {
    this.appContextProvider = appContextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.noteRepositoryProvider = noteRepositoryProvider;
    this.rhymeRepositoryProvider = rhymeRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.noteVersionRepositoryProvider = noteVersionRepositoryProvider;
    this.recentNotesRepositoryProvider = recentNotesRepositoryProvider;
    this.stressDictionaryProvider = stressDictionaryProvider;
    this.inkRecognizerProvider = inkRecognizerProvider;
  }

  @Override
  public EditorViewModel get() {
    // Resolves all ten providers left to right on every call, so two calls yield two distinct view
    // models, and an exception from any provider stops construction before the constructor runs.
    return newInstance(appContextProvider.get(), savedStateHandleProvider.get(), noteRepositoryProvider.get(), rhymeRepositoryProvider.get(), settingsRepositoryProvider.get(), folderRepositoryProvider.get(), noteVersionRepositoryProvider.get(), recentNotesRepositoryProvider.get(), stressDictionaryProvider.get(), inkRecognizerProvider.get());
  }

  // Static entry point equivalent to the constructor; it adds no checks or caching.
  public static EditorViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<NoteRepository> noteRepositoryProvider,
      Provider<RhymeRepository> rhymeRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<NoteVersionRepository> noteVersionRepositoryProvider,
      Provider<RecentNotesRepository> recentNotesRepositoryProvider,
      Provider<StressDictionary> stressDictionaryProvider,
      Provider<InkRecognizer> inkRecognizerProvider) {
    return new EditorViewModel_Factory(appContextProvider, savedStateHandleProvider, noteRepositoryProvider, rhymeRepositoryProvider, settingsRepositoryProvider, folderRepositoryProvider, noteVersionRepositoryProvider, recentNotesRepositoryProvider, stressDictionaryProvider, inkRecognizerProvider);
  }

  // Lets a caller that already holds resolved dependencies build the view model directly without
  // providers; the parameter order must match the EditorViewModel constructor, since the arguments
  // are passed straight through by position.
  public static EditorViewModel newInstance(Context appContext, SavedStateHandle savedStateHandle,
      NoteRepository noteRepository, RhymeRepository rhymeRepository,
      SettingsRepository settingsRepository, FolderRepository folderRepository,
      NoteVersionRepository noteVersionRepository,
      RecentNotesRepository recentNotesRepository, StressDictionary stressDictionary,
      InkRecognizer inkRecognizer) {
    return new EditorViewModel(appContext, savedStateHandle, noteRepository, rhymeRepository, settingsRepository, folderRepository, noteVersionRepository, recentNotesRepository, stressDictionary, inkRecognizer);
  }
}
