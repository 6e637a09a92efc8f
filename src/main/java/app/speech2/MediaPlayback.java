/*
 * Lifecycle contract for a speech recognizer: set up with an activity and listener, start and stop
 * listening, then destroy.
 */
package app.speech2;

import android.app.Activity;

public interface MediaPlayback {
    void start();
    void stop();

    void initialize(Activity activity, SpeechListener listener);
    void destroy();

    void resume();
    void pause();

    boolean isListening();
    void stopListening(boolean notify);
}
