package com.caldador.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Exposes the assisted factory to the worker factory map used when the system instantiates
 * workers.
 */
@dagger.Module
public interface AutoBackupWorker_HiltModule {
  /**
   * The string key must equal the worker's fully qualified class name, since workers are looked up
   * by that name; renaming or moving the class without updating it leaves the worker unresolved.
   */
  @Binds
  @IntoMap
  @StringKey("com.caldador.worker.AutoBackupWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      AutoBackupWorker_AssistedFactory factory);
}
