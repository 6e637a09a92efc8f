/*
 * Plays a looping raw video behind the sign-up and login buttons, fitting it to the view and
 * switching the button layout with orientation. The MediaPlayer is created and prepared in
 * onCreate, given its size listener and looping in onViewCreated, and attached to the
 * TextureView's surface once that surface is available. It is then paused, resumed and released
 * along with the fragment lifecycle. Playback can start from onVideoPrepared, or from
 * onSurfaceTextureAvailable and onResume once videoPrepared is set. Two constraint sets are built
 * from the inflated layout, and updateOrientationLayout applies the one matching the current
 * orientation.
 */
package app.screens;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.utils.UiHelper;

import java.io.IOException;

public class ParentConsentGreetingFragment extends DelayedProgressFragment
        implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener
{

    private CircularProgressButton signUpButton;

    private CircularProgressButton loginButton;

    private ConstraintLayout rootLayout;

    /**
     * Portrait holds the layout as inflated; landscape is a copy with the buttons re-anchored side
     * by side at the bottom.
     */
    private ConstraintSet portraitConstraints = new ConstraintSet();
    private ConstraintSet landscapeConstraints = new ConstraintSet();

    private TextureView textureView;

    // recording the player is ready
    private boolean videoPrepared;

    /**
     * Created in onCreate and replaced by startVideoPlayback on each retry; onViewCreated and the
     * surface callbacks expect it to be non-null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Portrait views (taller than wide) scale to fill the height, while landscape or square views
     * fill the width, and the overflow is split evenly between both sides. For the square video
     * passed here, hd is 1.0. In a 1080x1920 view that gives scaledWidth = 1920 / 1.0 = 1920,
     * marginLeft = (1080 - 1920) / 2 = -420, scaleX = 1920 / 1080 ≈ 1.78 and scaleY = 1.0, so the
     * video covers the view.
     */
    private void applyVideoScaling(int videoWidth, int videoHeight, int viewWidth, int viewHeight)
    {
        int scaledWidth;
        int scaledHeight;
        int marginLeft;
        int marginTop;

        // Calculate aspect ratio
        double hd = ((double) videoHeight / videoWidth);

        if (viewHeight > viewWidth)
        {
            // portrait orientation
            scaledWidth = (int) (viewHeight / hd);
            scaledHeight = viewHeight;
        }
        else
        {
            // Landscape orientation
            scaledHeight = (int) (viewWidth / hd);
            scaledWidth = viewWidth;
        }

        marginLeft = (viewWidth - scaledWidth) / 2;
        marginTop = (viewHeight - scaledHeight) / 2;

        Matrix transformationMatrix = new Matrix();
        textureView.getTransform(transformationMatrix);

        float scaleX = ((float) scaledWidth) / viewWidth;
        float scaleY = ((float) scaledHeight) / viewHeight;

        // setScale replaces whatever getTransform copied in, so transforms never pile up across
        // calls. postTranslate then shifts the scaled image by the margins, for example 420 px
        // left to center it.
        transformationMatrix.setScale(scaleX, scaleY);
        transformationMatrix.postTranslate(marginLeft, marginTop);

        textureView.setTransform(transformationMatrix);
    }

    private void onSignUpClicked(View v)
    {
        getDashboardActivity().showSignUpFragment();
    }

    private void onLoginClicked(View v)
    {
        getDashboardActivity().showLoginFragment();
    }

    @Override
    protected String getScreenTag()
    {
        return "Parent Consent View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_parent_consent_greetings2, container, false);
    }

    /**
     * Marks the player as ready and starts it if it is not already playing.
     */
    private void onVideoPrepared(MediaPlayer mp)
    {
        new StringBuilder().append("player prepared ").append(mp.isPlaying());

        videoPrepared = true;

        if(!mp.isPlaying())
        {
            mp.start();
        }
    }

    private boolean onVideoError(MediaPlayer mp, int what, int extra)
    {
        new StringBuilder().append("error ").append(what).append(" extra ").append(extra);

        // Only an unknown error with a system extra is retried, by creating a fresh player in the
        // field. Returning true marks the error as handled so the completion listener is not
        // called; any other error returns false.
        if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what && MediaPlayer.MEDIA_ERROR_SYSTEM == extra)
        {
            //try again
            startVideoPlayback();
            return true;
        }

        return false;
    }

    private void startVideoPlayback()
    {
        mediaPlayer = new MediaPlayer();

        AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(R.raw.km_preview_small);

        try
        {
            // The raw resource sits inside the package, so the player needs the descriptor's
            // offset and length, not just the descriptor. Closing it right after setDataSource is
            // allowed because the player keeps its own reference. prepare() blocks until the
            // player is ready, and an IOException is only printed, leaving the player unprepared.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // These listeners are attached only after prepare() has returned.
        mediaPlayer.setOnPreparedListener(mp -> onVideoPrepared(mp));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void applyLandscapeConstraints()
    {
        landscapeConstraints.applyTo(rootLayout);
    }

    private void applyPortraitConstraints()
    {
        portraitConstraints.applyTo(rootLayout);
    }

    @Override
    protected void hideProgress()
    {
        //suppress parent likewise methods
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        updateOrientationLayout();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible)
    {
        super.onVisibilityChanged(isVisible);

        if(isVisible)
        {
            getDashboardActivity().disableCategoryUi();
            // Full-sensor rotation lets the device turn freely, so both constraint sets can come
            // into use.
            requireActivity()
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    public void updateOrientationLayout()
    {
        // Reads the current configuration; orientation values other than landscape or portrait
        // leave the constraints as they are.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
                applyLandscapeConstraints();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                applyPortraitConstraints();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        disableSecurity();

        // The player is created here, before the view exists, because onViewCreated configures it
        // directly.
        startVideoPlayback();

        getDashboardActivity()
                .lockScreenOff();
    }

    @Override
    public void onDestroy()
    {
        // Stopped and released once the fragment is destroyed; the field still holds the released
        // object.
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Resumes only a prepared player that is not already playing, pairing with the pause in
        // onPause.
        if(mediaPlayer != null && videoPrepared && !mediaPlayer.isPlaying())
        {
            new StringBuilder().append("starting from resume ").append(mediaPlayer.isPlaying());
            if(!mediaPlayer.isPlaying())
            {
                mediaPlayer.start();
            }
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.greeting_root_container);
        signUpButton = view.findViewById(R.id.btn_sign_up);
        loginButton = view.findViewById(R.id.btn_login);

        signUpButton.setOnClickListener(v -> onSignUpClicked(v));
        loginButton.setOnClickListener(v -> onLoginClicked(v));

        // Portrait is cloned from the inflated layout and landscape copies portrait, so both start
        // from the XML constraints. This must follow the view lookups, and updateOrientationLayout
        // below depends on it.
        portraitConstraints.clone(rootLayout);
        landscapeConstraints.clone(portraitConstraints);

        // Landscape clears the sign-up button's bottom and end and the login button's start, then
        // chains the two buttons between the parent edges, each 32 dp above the bottom.
        landscapeConstraints.clear(signUpButton.getId(), ConstraintSet.BOTTOM);
        landscapeConstraints.clear(signUpButton.getId(), ConstraintSet.END);

        landscapeConstraints.clear(loginButton.getId(), ConstraintSet.START);

        landscapeConstraints.connect(signUpButton.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        landscapeConstraints.connect(signUpButton.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (int) UiHelper.dpToPx(32.0F, getActivity()));
        landscapeConstraints.connect(signUpButton.getId(), ConstraintSet.END,
                loginButton.getId(), ConstraintSet.START);

        landscapeConstraints.connect(loginButton.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (int) UiHelper.dpToPx(32.0F, getActivity()));
        landscapeConstraints.connect(loginButton.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        landscapeConstraints.connect(loginButton.getId(), ConstraintSet.START,
                signUpButton.getId(), ConstraintSet.END);

        textureView = view.findViewById(R.id.video_view);
        textureView.setSurfaceTextureListener(this);

        // mediaPlayer must already exist from onCreate.
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setLooping(true);

        updateOrientationLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        mediaPlayer.setSurface(new Surface(surface));

        if(!mediaPlayer.isPlaying() && videoPrepared)
            mediaPlayer.start();

        // The video size is passed as 480 by 480 rather than read from the player.
        applyVideoScaling(480, 480, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        applyVideoScaling(480, 480, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    /**
     * Registered in onViewCreated but empty; scaling uses the fixed 480 by 480 size instead.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {

    }
}
