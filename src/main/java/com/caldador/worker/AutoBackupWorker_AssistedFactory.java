package com.caldador.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Lets the worker factory create AutoBackupWorker with runtime context and parameters plus
 * injected repositories.
 */
@AssistedFactory
public interface AutoBackupWorker_AssistedFactory extends WorkerAssistedFactory<AutoBackupWorker> {
}
