package com.caldador.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.caldador.data.repository.NoteRepository
import com.caldador.data.repository.SettingsRepository
import com.caldador.util.AutoBackupRunner
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first

/** The periodic auto-backup: one AutoBackupRunner pass with the stored settings. */
@HiltWorker
class AutoBackupWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val noteRepository: NoteRepository,
    private val settingsRepository: SettingsRepository,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val settings = settingsRepository.settings.first()
        return if (AutoBackupRunner.run(applicationContext, noteRepository, settings).isSuccess) Result.success() else Result.failure()
    }
}
