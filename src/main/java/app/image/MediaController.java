/*
 * Controls a media player. prepare takes a URL and a start offset and can start playback at once.
 * After that, play, pause, seekTo and the time queries act on the prepared media, and release ends
 * its use. Label and fullscreen changes go to the CaptionListener given to setListener.
 */
package app.image;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public interface MediaController {

    boolean isPrepared();

    void prepare(String url, long startTimeMillis, boolean start);

    void pause();
    void play();

    void seekTo(long timeInMillis);

    boolean isPlaying();

    long getCurrentTimeMillis();

    long getDurationMillis();

    void release();

    void restoreState(Bundle state, FragmentManager childFragmentManager);

    void setListener(CaptionListener listener);

    void setFullScreen(boolean fullScreen);
}
