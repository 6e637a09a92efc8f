// Stands in for the Microsoft cloud speech client's com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents.
package com.microsoft.cognitiveservices.speechrecognition;

/** What the recognition client reports. */
public interface ISpeechRecognitionServerEvents {
    void onPartialResponseReceived(String partial);

    void onFinalResponseReceived(RecognitionResult result);

    void onIntentReceived(String json);

    void onError(int code, String message);

    void onAudioEvent(boolean recording);
}
