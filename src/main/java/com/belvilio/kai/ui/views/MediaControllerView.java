/*
 * This view acts on both sides of MediaControlListener. The player attached with setMediaPlayer
 * receives play, pause, seek and full-screen requests from the buttons and the seek bar. The
 * player in turn calls play, pause, stop, seek and buffering on this view to update the icon, the
 * playing flag, the bar position and the remaining-time text. Position and duration queries on
 * this view return 0, so real times are always read from the attached player. Seek bar progress is
 * treated as a percentage of the player's duration in milliseconds.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.belvilio.kai.R;
import com.belvilio.kai.interfaces.MediaControlListener;

import java.util.Locale;

/**
 * Play/pause button, seek bar, remaining time and full screen button that
 * forward user actions to the attached {@link MediaControlListener}.
 */
public class MediaControllerView extends FrameLayout implements MediaControlListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private AppCompatImageButton playPauseButton;
    private AppCompatImageButton fullScreenButton;
    private SeekBar seekBar;
    private TextView remainingText;
    private MediaControlListener mediaPlayer;
    private int progress;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private boolean playing;
    /**
     * This is set by buffering(), and while it is true a tap on play/pause sends pause instead of
     * play.
     */
    private boolean isBuffering;


    public MediaControllerView(@NonNull Context context) {
        super(context);
        setupViews();
    }

    public MediaControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_media_controller, this, true);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        remainingText = findViewById(R.id.remaining);
        fullScreenButton = findViewById(R.id.fullscreen);
        fullScreenButton.setOnClickListener(this);
    }

    @Override
    public void buffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
        // A null player or a failing query is caught and printed, so the buffering flag is still
        // recorded.
        try {
            setRemainingTime(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getSeekPosition() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public void setControlsVisible(boolean isVisible){}

    @Override
    public void onClick(View view) {
        if (mediaPlayer != null) {
            if (view == playPauseButton) {
                // Play is sent only when the view is neither playing nor buffering. Any other
                // state, including a tap during buffering, sends pause.
                if (!isPlaying() && !isBuffering) {
                    mediaPlayer.play();
                } else {
                    mediaPlayer.pause();
                }
            } else if (view == fullScreenButton) {
                mediaPlayer.setFullScreen(true);
            }
        }
    }

    /**
     * Updates the remaining time for the new position and remembers the
     * progress (0..100) to seek to when tracking stops.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            // For example, a duration of 200000 ms at progress 25 gives position 50000 and 150000
            // ms remaining, which is shown as 02:30.
            setRemainingTime(mediaPlayer.getDuration() * progress / 100, mediaPlayer.getDuration());
            this.progress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback is paused while the user drags, so that the player's own seek() calls do not
        // move the bar under the finger.
        mediaPlayer.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress holds the last value recorded by onProgressChanged. Dropping the bar at 100
        // seeks to the end and leaves playback paused instead of playing.
        mediaPlayer.seek(progress);
        if (progress < 100) {
            mediaPlayer.play();
        } else {
            mediaPlayer.pause();
        }
    }

    @Override
    public void pause() {
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playing = false;
    }

    @Override
    public void play() {
        playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
        playing = true;
    }

    @Override
    public void seek(int progress) {
        // The listener is detached while the position is set, so a player-driven update does not
        // reach onProgressChanged or overwrite the stored progress and remaining time.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setEnableSeek(boolean enable) {
        if (!enable) {
            // The reset goes through the listener, so with a player attached, progress becomes 0
            // and the text shows the full duration.
            seekBar.setProgress(0);
        }
        seekBar.setEnabled(enable);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {

    }

    public void setMediaPlayer(MediaControlListener mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setRemainingTime(int position, int duration) {
        String remainingTime;
        int remainingMillis;
        int remainingSeconds;
        int hours;
        int minutes;
        int seconds;

        // For example, a duration of 3725000 with position 0 gives 3725 s, which is 1 h, 2 min and
        // 5 s and is shown as 01:02:05. Under one hour, only mm:ss is shown.
        remainingMillis = duration - position;
        remainingSeconds = remainingMillis / 1000;

        // A duration of zero or less counts as unknown and shows the default text instead of a
        // time.
        if (duration <= 0) {
            remainingText.setText(getContext().getString(R.string.player_remaining_time_default_txt));
        } else {
            hours = remainingSeconds / 3600;
            remainingSeconds = remainingSeconds - (hours * 3600);
            minutes = remainingSeconds / 60;
            remainingSeconds = remainingSeconds - (minutes * 60);
            seconds = remainingSeconds;
            if (hours > 0) {
                remainingTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                remainingTime = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            }
            remainingText.setText(remainingTime);
        }
    }


    @Override
    public void stop() {
        // Stop only resets the icon and the flag, the same as pause; the seek bar keeps its
        // position.
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playing = false;

    }
}
