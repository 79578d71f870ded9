/*
 * Creates NotesListViewModel instances from providers of the note, folder and recent-notes
 * repositories. The providers are stored at construction and resolved only when get() runs, once
 * each per call. newInstance then passes the three results to the view model constructor in the
 * same order.
 */
package com.caldador.ui.notes;

import com.caldador.data.repository.FolderRepository;
import com.caldador.data.repository.NoteRepository;
import com.caldador.data.repository.RecentNotesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NotesListViewModel_Factory implements Factory<NotesListViewModel> {
  private final Provider<NoteRepository> noteRepositoryProvider;

  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<RecentNotesRepository> recentNotesRepositoryProvider;

  public NotesListViewModel_Factory(Provider<NoteRepository> noteRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<RecentNotesRepository> recentNotesRepositoryProvider) {
    this.noteRepositoryProvider = noteRepositoryProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.recentNotesRepositoryProvider = recentNotesRepositoryProvider;
  }

  @Override
  public NotesListViewModel get() {
    // Each call returns a new view model; the repositories it receives are whatever the providers
    // return at that moment, shared or fresh depending on how they are bound.
    return newInstance(noteRepositoryProvider.get(), folderRepositoryProvider.get(), recentNotesRepositoryProvider.get());
  }

  public static NotesListViewModel_Factory create(Provider<NoteRepository> noteRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<RecentNotesRepository> recentNotesRepositoryProvider) {
    return new NotesListViewModel_Factory(noteRepositoryProvider, folderRepositoryProvider, recentNotesRepositoryProvider);
  }

  // Direct construction path for callers that already hold the three repositories.
  public static NotesListViewModel newInstance(NoteRepository noteRepository,
      FolderRepository folderRepository, RecentNotesRepository recentNotesRepository) {
    return new NotesListViewModel(noteRepository, folderRepository, recentNotesRepository);
  }
}
