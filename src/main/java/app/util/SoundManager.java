/*
 * Plays the tunes/level-up.mp3 asset through a single-stream SoundPool and tracks a mute flag.
 * SoundManager forwards each call to the inner SoundPlayer, which loads two asset sounds at
 * construction and keeps the id of the second in the outer soundId field for play. Mute state
 * reaches the SoundPool through the volume chosen at each play, and reaches a MediaPlayer only
 * once it is prepared.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import app.prefs.AppPreferences;

import java.io.IOException;

public class SoundManager {

    private final SoundPlayer player;
    /**
     * Read by SoundPlayer.play on each call; changing it does not alter a sound already playing.
     */
    private boolean muted;
    private int soundId;

    public SoundManager(Context context, AppPreferences settings) {
        player = new SoundPlayer(context, settings);
    }

    /**
     * Sets the flag used by the next play and, when prepared, silences the MediaPlayer.
     */
    public void mute() {
        muted = true;
        player.mute();
    }

    public void playSound() {
        player.play();
    }

    public void release() {
        player.release();
    }

    public void unmute() {
        muted = false;
        player.unmute();
    }

    public void pauseSound() {
        player.pause();
    }

    private class SoundPlayer implements MediaPlayer.OnPreparedListener {
        private final Context context;
        private final AppPreferences settings;
        private Handler handler = new Handler();
        private MediaPlayer mediaPlayer;
        private boolean prepared;
        private String soundAsset = "tunes/level-up.mp3";
        private SoundPool soundPool;
        private int streamId;
        private boolean paused;

        public SoundPlayer(Context context, AppPreferences settings) {
            this.context = context;
            this.settings = settings;
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor;

            // If an asset cannot be opened the error is printed and the remaining loads are
            // skipped, leaving soundPool null when the first open fails.
            try {
                descriptor = context.getAssets().openFd("lipsync/voice/en_GROWNUP_1_B810EBDD372074D04D7C20E6C35BFA82_9B3A9AE8D361A6D3EF27B8B9F007B44C.mp3");
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .build();

                // load is asynchronous, so play called before loading finishes plays nothing.
                streamId = soundPool.load(descriptor, 1);
                descriptor = context.getAssets().openFd(soundAsset);
                // soundId is a field of the outer class, so it is written here and read by play.
                soundId = soundPool.load(descriptor, 1);

                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        new StringBuilder().append("ready ").append(sampleId);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void unmute() {
            // Volume changes apply only to the MediaPlayer after it has reported prepared; the
            // SoundPool volume is chosen in play from the muted flag.
            if (mediaPlayer != null && prepared) {
                mediaPlayer.setVolume(0.4f, 0.4f);
            }
        }

        private void mute() {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        }

        private void play() {
            // Full left and right volume unless muted, priority 1, no loop, normal rate.
            float volume = muted ? 0f : 1f;
            // play returns 0 when it fails, and that 0 then becomes the stream pause targets,
            // which pauses nothing.
            streamId = soundPool.play(soundId, volume, volume, 1, 0, 1);
        }

        private void pause() {
            soundPool.pause(streamId);
        }

        /**
         * Cancels a pending pauseTask, then stops and frees both players; the fields are nulled so
         * a second release skips them.
         */
        public void release() {
            handler.removeCallbacks(pauseTask);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Until this runs, mute and unmute leave the MediaPlayer volume untouched.
            prepared = true;
        }

        private Runnable pauseTask = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    paused = false;
                }
            }
        };
    }
}
