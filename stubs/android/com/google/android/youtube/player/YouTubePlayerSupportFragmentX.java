// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerSupportFragmentX.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Hosts a player. The player is handed to the listener given to initialize once the fragment has
 * its view, as the real fragment does.
 */
public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener pendingListener;

    public static YouTubePlayerSupportFragmentX newInstance() {
        return new YouTubePlayerSupportFragmentX();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored here, unlike the real fragment.
        pendingListener = listener;
        if (getView() != null) {
            deliverPlayer();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingListener != null) {
            deliverPlayer();
        }
    }

    private void deliverPlayer() {
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        // Always success, even with no YouTube app; the real fragment may report failure, such as
        // SERVICE_MISSING.
        listener.onInitializationSuccess(this, new LocalYouTubePlayer(), false);
    }
}
