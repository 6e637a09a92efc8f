/*
 * Chooses a recognizer by name. "bing" returns the shared Bing instance, and any other value,
 * "google" included, returns a new cloud recognizer. A null type throws from the string switch.
 */
package app.speech2;

import app.speech.impl.BingSpeechRecognizer;

import com.belvilio.kai.speech.cloud.CloudSpeechRecognizer;

public class SpeechRecognizerFactory {
    public static MediaPlayback create(String type) {
        switch (type) {
            case "bing":
                return BingSpeechRecognizer.getInstance();
            case "google":
            default:
                return new CloudSpeechRecognizer();
        }
    }
}
