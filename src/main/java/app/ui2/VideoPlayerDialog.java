/*
 * Plays one video from the arguments in a full-screen dialog that hosts a YouTube player fragment.
 * onViewCreated reuses or adds the player fragment and initializes it. On the first success it
 * loads the video from the start and records the play; on failure it dismisses itself. Visibility
 * callbacks pause, resume and report interruptions. hidePlayerViews releases the player, and
 * onDismiss forwards to the dismiss listener unless the activity is being destroyed.
 */
package app.ui2;

import app.image.ContentTapListener;
import app.screens.BaseFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

/**
 * Full-screen dialog that plays the YouTube video of the Content under "extra.content" and records
 * the play in the child's activity log. When the screen behind it is hidden, playback pauses and
 * the interruption listener gets the content, so it can show its preview instead.
 */
public class VideoPlayerDialog extends BaseFragment {

    /**
     * Set when initialization succeeds and cleared by hidePlayerViews; every use checks for null
     * because the player may not exist yet or may already be released.
     */
    private YouTubePlayer player;
    private ContentTapListener interruptionListener;
    private DialogInterface.OnDismissListener dismissListener;

    public static VideoPlayerDialog newInstance(Bundle args) {
        VideoPlayerDialog dialog = new VideoPlayerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setInterruptionListener(ContentTapListener interruptionListener) {
        this.interruptionListener = interruptionListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Read from the arguments on each call; the bundle must hold a serializable Content under
     * "extra.content" for the later getContentId call to work.
     */
    private Content getContent() {
        return (Content) getArguments().getSerializable("extra.content");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds the dialog with the app's dialog style instead of the default dialog theme.
        return new Dialog(getActivity(), R.style.AppTheme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager has already restored the player fragment into the
        // container, so it is looked up first and created only when absent.
        YouTubePlayerSupportFragmentX playerFragment = (YouTubePlayerSupportFragmentX) getChildFragmentManager().findFragmentById(R.id.container);
        if (playerFragment == null) {
            playerFragment = YouTubePlayerSupportFragmentX.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.container, playerFragment).commit();
        }
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer newPlayer, boolean wasRestored) {
                player = newPlayer;
                // wasRestored is true when the player comes back with its earlier state, so the
                // video is neither restarted nor recorded as a second play.
                if (!wasRestored) {
                    // Starts at 0 ms; the play is recorded with the current wall-clock time as
                    // soon as loading is requested.
                    player.loadVideo(getContent().getContentId(), 0);
                    getDashboardActivity().recordPlay(System.currentTimeMillis(), getContent());
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                // The state-loss variant lets the dialog close even if the failure arrives after
                // the activity has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Stops the player and hides its views before the dialog is dismissed.
     */
    public void hidePlayerViews() {
        if (player != null) {
            // Release frees the player, and clearing the field makes the later play and pause
            // calls skip it.
            player.release();
            player = null;
        }
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Only hiding is handled here; resuming happens in onBecameVisible. The listener is given
        // the content that was playing.
        if (!visible && player != null) {
            player.pause();
            if (interruptionListener != null) {
                interruptionListener.onContentTapped(getContent());
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing with the activity is not a dismiss: the screens behind it go with the activity.
        if (dismissListener != null && !requireActivity().isDestroyed()) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    protected String getScreenTag() {
        return "Video Player View";
    }

    @Override
    protected void hideProgress() {
    }
}
