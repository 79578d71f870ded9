// Stand-in for ML Kit's digital ink model classes: ML Kit digital ink is not served here. Only the
// members drawing/ink/InkRecognizer.kt calls; a model is just its language tag.
package com.google.mlkit.vision.digitalink

class DigitalInkRecognitionModelIdentifier private constructor(private val languageTag: String) {
    companion object {
        @JvmStatic
        fun fromLanguageTag(tag: String): DigitalInkRecognitionModelIdentifier? =
            tag.takeIf { it.isNotBlank() }?.let { DigitalInkRecognitionModelIdentifier(it) }
    }
}

class DigitalInkRecognitionModel private constructor(private val modelIdentifier: DigitalInkRecognitionModelIdentifier) {
    class Builder(private val id: DigitalInkRecognitionModelIdentifier) {
        fun build(): DigitalInkRecognitionModel = DigitalInkRecognitionModel(id)
    }

    companion object {
        @JvmStatic
        fun builder(id: DigitalInkRecognitionModelIdentifier): Builder = Builder(id)
    }
}

class DigitalInkRecognizerOptions private constructor(private val model: DigitalInkRecognitionModel) {
    class Builder(private val model: DigitalInkRecognitionModel) {
        fun build(): DigitalInkRecognizerOptions = DigitalInkRecognizerOptions(model)
    }

    companion object {
        @JvmStatic
        fun builder(model: DigitalInkRecognitionModel): Builder = Builder(model)
    }
}
