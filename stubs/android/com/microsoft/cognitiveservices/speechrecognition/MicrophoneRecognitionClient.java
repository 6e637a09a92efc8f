// Stands in for the Microsoft cloud speech client's com.microsoft.cognitiveservices.speechrecognition.MicrophoneRecognitionClient.
package com.microsoft.cognitiveservices.speechrecognition;

import android.os.Handler;
import android.os.Looper;

/**
 * Recognizes what the microphone hears. No cloud service is reached: what is heard is the text a
 * run gives in the system property "kai.speech.heard", or a test through setHeardText. Each session
 * with something heard reports it as a partial response, then a successful final one; a session
 * hearing nothing reports nothing until it is ended.
 */
public class MicrophoneRecognitionClient {

    private static String heardText;

    private final ISpeechRecognitionServerEvents events;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable session;

    MicrophoneRecognitionClient(ISpeechRecognitionServerEvents events) {
        this.events = events;
    }

    /** Sets what the microphone hears from now on; null falls back to the system property. */
    public static void setHeardText(String text) {
        heardText = text;
    }

    public void startMicAndRecognition() {
        String heard = heardText != null ? heardText : System.getProperty("kai.speech.heard");
        events.onAudioEvent(true);
        if (heard == null || heard.isEmpty()) return;
        session = () -> {
            session = null;
            events.onPartialResponseReceived(heard);
            // Unlike the real client, the final result carries no recognized phrases; the heard
            // text arrives only as the partial response.
            events.onFinalResponseReceived(new RecognitionResult(RecognitionStatus.RecognitionSuccess));
        };
        handler.post(session);
    }

    public void endMicAndRecognition() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
        events.onAudioEvent(false);
    }
}
