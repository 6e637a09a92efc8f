/*
 * Plays short sounds through two static MediaPlayers shared app-wide: one for the button-press
 * click, created on first use, and one reused for voice files read from disk.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.belvilio.kai.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

public class SoundEffects {

    static MediaPlayer clickPlayer;
    static MediaPlayer voicePlayer;

    private static void handlePrepared(final PlaybackListener listener, MediaPlayer mediaPlayer) {
        listener.onPrepared();
    }

    private static void handleCompletion(final PlaybackListener listener, MediaPlayer mediaPlayer) {
        listener.onCompletion();
    }

    public static void playClick(Context context) {
        if (clickPlayer == null) {
            clickPlayer = MediaPlayer.create(context, R.raw.btn_press);
        }

        // A click while the previous one is still playing is dropped rather than restarted.
        if (!clickPlayer.isPlaying()) {
            clickPlayer.start();
        }
    }

    public static void playFile(String file, final PlaybackListener listener) {
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
        }

        try {
            voicePlayer.reset();
            FileInputStream fis = new FileInputStream(file);
            voicePlayer.reset();
            // MediaPlayer does not need the stream open after setDataSource returns, so it is
            // closed at once; prepare is synchronous, so start follows directly.
            voicePlayer.setDataSource(fis.getFD());
            fis.close();
            voicePlayer.prepare();
            voicePlayer.start();

            // Each call replaces the listeners, so completion goes to the most recent caller's
            // listener.
            voicePlayer.setOnPreparedListener(mediaPlayer -> handlePrepared(listener, mediaPlayer));
            voicePlayer.setOnCompletionListener(mediaPlayer -> handleCompletion(listener, mediaPlayer));
        } catch (IOException e) {
            Objects.requireNonNull(e.getMessage());
        }
    }

    public static void stopFile() {
        if (voicePlayer != null) {
            // Stopping then resetting returns the player to idle so the next playFile can set a
            // new source; before any file is played this does nothing.
            voicePlayer.stop();
            voicePlayer.reset();
        }
    }

    public interface PlaybackListener {

        void onCompletion();

        void onPrepared();
    }
}
