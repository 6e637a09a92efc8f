// Stands in for the Microsoft cloud speech client's com.microsoft.cognitiveservices.speechrecognition.SpeechRecognitionServiceFactory.
package com.microsoft.cognitiveservices.speechrecognition;

import android.app.Activity;

/** Makes recognition clients. */
public class SpeechRecognitionServiceFactory {

    public static MicrophoneRecognitionClient createMicrophoneClient(Activity activity, SpeechRecognitionMode mode,
                                                                     String language,
                                                                     ISpeechRecognitionServerEvents events,
                                                                     String subscriptionKey) {
        // Mode, language and key are ignored; nothing checks the subscription key.
        return new MicrophoneRecognitionClient(events);
    }
}
