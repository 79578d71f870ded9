// Stand-in for ML Kit's DownloadConditions: ML Kit digital ink is not served here. Only the members
// drawing/ink/InkRecognizer.kt calls; the conditions are not used, as no model is downloaded.
package com.google.mlkit.common.model

class DownloadConditions private constructor() {
    class Builder {
        fun build(): DownloadConditions = DownloadConditions()
    }
}
