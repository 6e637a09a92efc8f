/*
 * An immutable value object: all three fields are set once in the constructor and only read
 * afterwards.
 */
package app.speech;

/**
 * Outcome of one speech request: the audio file path on success, or an error message, with the
 * text that was asked for.
 */
public class SpeechResult {
    /**
     * Which of error and audioPath is set is up to the creator; this class does not check.
     */
    private final String error;
    private final String audioPath;
    private final String text;

    public SpeechResult(String error, String audioPath, String text) {
        this.error = error;
        this.audioPath = audioPath;
        this.text = text;
    }

    public String getError() {
        return error;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getText() {
        return text;
    }
}
