/*
 * Owns two MediaPlayer objects that play the start and stop beep sounds from raw resources. A
 * caller creates an instance and calls init with a context before either play method. When
 * finished, it calls release, which stops, resets and frees each player. Each instance has its own
 * players, so instances can be created and dropped independently.
 */
package app.speech2;

import android.content.Context;
import android.media.MediaPlayer;

import com.belvilio.kai.R;

/**
 * no need to create singleton instance. use when needed and free up
 * after use.
 */
public class SpeechService2 {
    private SpeechService2 instance = null;
    private MediaPlayer stopBeep;
    private MediaPlayer startBeep;

    private SpeechService2() {
    }

    public static SpeechService2 create() {
        return new SpeechService2();
    }

    public void init(Context context) {
        startBeep = MediaPlayer.create(context, R.raw.beep_start);
        stopBeep = MediaPlayer.create(context, R.raw.beep_stop);
    }

    public void playStartBeep() {
        startBeep.start();
    }

    public void playStopBeep() {
        stopBeep.start();
    }

    /**
     * The null checks let release run before init or a second time without effect, because each
     * player is set to null once it is freed.
     */
    public void release() {
        if (startBeep != null) {
            if (startBeep.isPlaying()) {
                startBeep.stop();
            }
            startBeep.reset();
            startBeep.release();
            startBeep = null;
        }

        if (stopBeep != null) {
            if (stopBeep.isPlaying()) {
                stopBeep.stop();
            }
            stopBeep.reset();
            stopBeep.release();
            stopBeep = null;
        }
    }
}
