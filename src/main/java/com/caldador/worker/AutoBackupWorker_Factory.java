/*
 * Creates AutoBackupWorker instances from two kinds of input: the note and settings repositories
 * come from stored providers, while the caller must pass the Context and WorkerParameters to get()
 * for each worker. Because get() takes these two arguments, the class does not implement the
 * no-argument dagger Factory interface.
 */
package com.caldador.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.caldador.data.repository.NoteRepository;
import com.caldador.data.repository.SettingsRepository;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AutoBackupWorker_Factory {
  private final Provider<NoteRepository> noteRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public AutoBackupWorker_Factory(Provider<NoteRepository> noteRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.noteRepositoryProvider = noteRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  // Resolves both repository providers on every call, so each worker gets whatever those providers
  // return at that moment.
  public AutoBackupWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, noteRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static AutoBackupWorker_Factory create(Provider<NoteRepository> noteRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new AutoBackupWorker_Factory(noteRepositoryProvider, settingsRepositoryProvider);
  }

  public static AutoBackupWorker newInstance(Context context, WorkerParameters params,
      NoteRepository noteRepository, SettingsRepository settingsRepository) {
    return new AutoBackupWorker(context, params, noteRepository, settingsRepository);
  }
}
