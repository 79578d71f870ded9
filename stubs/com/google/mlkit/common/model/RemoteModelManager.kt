// Stand-in for ML Kit's RemoteModelManager: ML Kit digital ink is not served here. The stand-in
// recogniser needs no model file, so a download completes at once.
package com.google.mlkit.common.model

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel

class RemoteModelManager private constructor() {
    fun download(model: DigitalInkRecognitionModel, conditions: DownloadConditions): Task<Void> =
        Tasks.forResult(null)

    companion object {
        private val instance = RemoteModelManager()

        @JvmStatic
        fun getInstance(): RemoteModelManager = instance
    }
}
