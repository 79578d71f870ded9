/*
 * Builds DrawingViewModel instances from three inputs: the SavedStateHandle, the NoteRepository
 * and the InkRecognizer. get resolves all three providers at call time and forwards them to
 * newInstance, which holds the only constructor call. The Hilt modules in this package register
 * the view model under its class key so it can be looked up by class.
 */
package com.caldador.ui.drawing;

import androidx.lifecycle.SavedStateHandle;

import com.caldador.data.repository.NoteRepository;
import com.caldador.drawing.ink.InkRecognizer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DrawingViewModel_Factory implements Factory<DrawingViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<NoteRepository> noteRepositoryProvider;

  private final Provider<InkRecognizer> inkRecognizerProvider;

  public DrawingViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<NoteRepository> noteRepositoryProvider,
      Provider<InkRecognizer> inkRecognizerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.noteRepositoryProvider = noteRepositoryProvider;
    this.inkRecognizerProvider = inkRecognizerProvider;
  }

  @Override
  public DrawingViewModel get() {
    // The arguments must follow the constructor's order: handle, repository, recognizer.
    return newInstance(savedStateHandleProvider.get(), noteRepositoryProvider.get(), inkRecognizerProvider.get());
  }

  public static DrawingViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<NoteRepository> noteRepositoryProvider,
      Provider<InkRecognizer> inkRecognizerProvider) {
    return new DrawingViewModel_Factory(savedStateHandleProvider, noteRepositoryProvider, inkRecognizerProvider);
  }

  public static DrawingViewModel newInstance(SavedStateHandle savedStateHandle,
      NoteRepository noteRepository, InkRecognizer inkRecognizer) {
    return new DrawingViewModel(savedStateHandle, noteRepository, inkRecognizer);
  }
}
