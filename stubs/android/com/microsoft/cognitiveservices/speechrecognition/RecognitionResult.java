// Stands in for the Microsoft cloud speech client's com.microsoft.cognitiveservices.speechrecognition.RecognitionResult.
package com.microsoft.cognitiveservices.speechrecognition;

/** The final result of one recognition. */
public class RecognitionResult {
    public RecognitionStatus RecognitionStatus;

    RecognitionResult(RecognitionStatus status) {
        RecognitionStatus = status;
    }
}
