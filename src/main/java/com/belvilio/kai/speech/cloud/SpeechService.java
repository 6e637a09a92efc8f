package com.belvilio.kai.speech.cloud;

/**
 * Process-wide state of the cloud speech input.
 */
public class SpeechService {

    /**
     * True while a cloud recognizer is taking voice input.
     */
    public static boolean voiceInputActive = false;
}
