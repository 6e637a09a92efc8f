/*
 * Callbacks a recognizer uses to report start, stop, partial text, success and any other
 * recognition status.
 */
package app.speech2;

import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

public interface SpeechListener {
    void onSuccess();
    void onStatus(RecognitionStatus status);
    void onPartial(String text);
    void onCancel();
    void onStart();
    void onStopped();

    void onResult(String text);
}
