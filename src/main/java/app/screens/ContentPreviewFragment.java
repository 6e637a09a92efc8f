/*
 * Shows a still preview image of a content item behind a video player dialog and ties the dialog's
 * life to this fragment. Once the activity is created, the Content under "extra.content" in the
 * arguments becomes the preview, and the player dialog is either found by tag or created from the
 * same arguments. Visibility changes are forwarded to the dialog, and a content tap reloads the
 * preview. Tearing down the view dismisses the dialog and clears
 * LearningPathFragment.showingPlayer, and closing the player pops the back stack to this
 * fragment's entry.
 */
package app.screens;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.ui.activites.MainActivity;
import com.belvilio.kai.ui.utils.UiHelper;

import app.image.BitmapListener;
import app.image.ContentTapListener;
import app.learning.LearningPathFragment;
import app.ui2.MediaBaseActivity;
import app.ui2.VideoPlayerDialog;

public class ContentPreviewFragment extends BaseFragment implements ContentTapListener {
    private AppCompatImageView previewView;
    private VideoPlayerDialog playerDialog;
    private Runnable playerRunnable = new Runnable() {
        @Override
        public void run() {
            showPlayer();
        }
    };

    /**
     * The args pass unchanged to VideoPlayerDialog in showPlayer, and they must carry the Content
     * under "extra.content" that onActivityCreated reads.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new ContentPreviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_player_holder, container, false);
    }

    /**
     * Only the first image URL is used; with a null or empty list, null is handed to the image
     * loader.
     */
    private void loadPreviewImage(final Content content) {
        String imageUrl = null;
        if (content.getImageUrls() != null && content.getImageUrls().size() > 0) {
            imageUrl = content.getImageUrls().get(0);
        }
        diManager.getImageLoader().loadBitmap(imageUrl, android.R.color.black, new BitmapListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                double srcAspectRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();

                // Crop to 16:9 unless the image already has that aspect ratio
                Bitmap scaled = bitmap;
                // A ratio within 0.000001 of 16/9 passes through unchanged, so a 1920x1080 image
                // is kept as is. Otherwise the width stays and the height becomes width divided by
                // 16/9: a 1200x900 image (ratio 1.33) goes to scaleBitmap as 1200x675.
                if (Math.abs(srcAspectRatio - (16D/9D)) > 0.000001) {
                    int targetHeight = (int) (bitmap.getWidth() / (16D/9D));
                    scaled = UiHelper.scaleBitmap(bitmap, bitmap.getWidth(), targetHeight);
                }
                previewView.setImageBitmap(scaled);
            }

            @Override
            public void onBitmapFailed() {

            }
        });
    }

    private void showPlayer() {
        // The tag is the dialog's class name, so a dialog already attached under it, for instance
        // after recreation, is reused rather than a second one being shown.
        Fragment existingDialog = getFragmentManager().findFragmentByTag(VideoPlayerDialog.class.getName());
        if (existingDialog != null) {
            playerDialog = (VideoPlayerDialog) existingDialog;
        } else {
            playerDialog = VideoPlayerDialog.newInstance(getArguments());
            playerDialog.show(getFragmentManager(), VideoPlayerDialog.class.getName());
        }
        // Listeners are set on both paths, so a reused dialog also reports to this fragment
        // instance.
        playerDialog.setInterruptionListener(ContentPreviewFragment.this);

        playerDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MediaBaseActivity activity = getDashboardActivity();
                if (activity != null) {
                    activity.popBackStackTo(ContentPreviewFragment.class.getName());
                }
            }
        });
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();

        if (playerDialog != null) {
            playerDialog.onBecameVisible();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        // Forwarded only while the dialog is resumed, whereas onBecameVisible forwards whenever a
        // dialog is held.
        if (playerDialog != null && playerDialog.isResumed()) {
            playerDialog.onVisibilityChanged(isVisible);
        }
    }

    @Override
    public void onContentTapped(Content content) {
        loadPreviewImage(content);
    }

    @Nullable
    @Override
    protected String getScreenTag() {
        return null;
    }

    /**
     * This screen holds no progress view, so there is nothing to hide.
     */
    @Override
    protected void hideProgress() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so previewView is bound before the image callback sets it; the
        // preview starts loading before the player is shown.
        loadPreviewImage((Content) getArguments().getSerializable("extra.content"));
        showPlayer();
    }

    @Override
    public void onDestroyView() {
        MainActivity activity = getDashboardActivity();
        if (activity != null) {
            activity.dismissDialogFragments();
            activity.dismissAlertDialogs();
        }
        if (playerDialog != null) {
            playerDialog.hidePlayerViews();
            // With the activity gone the dialog has closed with it.
            if (!requireActivity().isDestroyed()) playerDialog.dismiss();
        }
        // Cleared on every view teardown, whether or not a player dialog was held.
        LearningPathFragment.showingPlayer = false;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = view.findViewById(R.id.preview);
    }
}
