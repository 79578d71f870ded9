// Stand-in for ML Kit's recognition result: ML Kit digital ink is not served here.
package com.google.mlkit.vision.digitalink

class RecognitionCandidate(val text: String)

class RecognitionResult(val candidates: List<RecognitionCandidate>)
