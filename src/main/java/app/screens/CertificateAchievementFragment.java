/*
 * Shows a transparent, full-screen dialog that announces a certificate, with its text taken from
 * the argument bundle. On activity creation it unmutes and plays the effects sound and schedules a
 * pause of that sound, then fills in the message and sets up the button. The glow image spins
 * while the dialog is resumed and restarts after configuration changes. Tapping the background
 * dismisses the dialog, and the view button opens the certificate URL in the dashboard's photo
 * viewer. onDestroy removes the pending pause and notifies the dismiss callback. onActivityCreated
 * and onResume rely on the views that onViewCreated looks up.
 */
package app.screens;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.activites.MainActivity;
import com.belvilio.kai.ui.utils.UiHelper;

import app.image.DismissListener;

public class CertificateAchievementFragment extends BaseDialogFragment {
    public static String EXTRA_NAME = "extra.name";
    public static String EXTRA_REWARD_TITLE = "extra.reward.title";
    public static String EXTRA_FROM_CERT_DASHBOARD = "extra.from.cert.dashboard";
    public static String EXTRA_CERTIFICATE_URL = "extra.certificate.url";
    /**
     * One full turn around the view's own centre (0.5 of its width and height). The interpolator,
     * the 10-second period and the endless repeat are applied in onActivityCreated, which runs
     * before onResume starts the animation.
     */
    RotateAnimation glowAnimation = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    private AppCompatTextView messageText;
    private CircularProgressButton viewButton;
    private AppCompatImageView glowImage;
    private DismissListener dismissCallback;
    /**
     * Only pauses the effects sound; it does not close the dialog. It is posted with a delay in
     * onActivityCreated and removed in onDestroy.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            diManager.getEffects().pauseSound();
        }
    };

    public static CertificateAchievementFragment newInstance(Bundle bundle) {
        CertificateAchievementFragment fragment = new CertificateAchievementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDismissCallback(DismissListener dismissCallback1) {
        this.dismissCallback = dismissCallback1;
    }

    @Override
    protected void hideProgress() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        diManager.getEffects().unmute();
        diManager.getEffects().playSound();

        // The sound is paused 3.6 seconds after it starts, unless the fragment is destroyed first
        // and onDestroy removes this callback.
        handler.postDelayed(dismissRunnable, 3600);
        glowAnimation.setInterpolator(new LinearInterpolator());
        glowAnimation.setDuration(10000);
        glowAnimation.setRepeatCount(RotateAnimation.INFINITE);
        String title = getString(R.string.got_certificate);
        // Example: with name "Ana", the XXX placeholder becomes "Ana,\n", which puts the name on
        // its own line; with a null or empty name, XXX is simply removed. getArguments() must not
        // be null here, so newInstance has to receive a bundle.
        String text = TextUtils.isEmpty(getArguments().getString(EXTRA_NAME)) ? title.replace("XXX", "") :
                (title.replace("XXX", getArguments().getString(EXTRA_NAME) + ",\n"));
        messageText.setText(text);
        // Opened from the certificate dashboard, the view button is hidden. If the reward title
        // there is empty or missing, the personalised text is replaced by a fixed no-certificates
        // message.
        if (getArguments().getBoolean(EXTRA_FROM_CERT_DASHBOARD, false)) {
            if (TextUtils.isEmpty(getArguments().getString(EXTRA_REWARD_TITLE, ""))) {
                messageText.setText("You don't have certificates");
            }
            viewButton.setVisibility(View.GONE);
        } else {
            viewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing first drops the running animation so that the same instance starts again from
        // the beginning on the glow view.
        glowImage.clearAnimation();
        glowImage.startAnimation(glowAnimation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Security is disabled only on a fresh creation, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            disableSecurity();
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Window focus changes are passed on to the hosting MainActivity, when there is one, so
        // the activity reacts as if its own window had changed focus.
        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                MainActivity activity = getDashboardActivity();
                if (activity != null) {
                    activity.onWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void show() {
                super.show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        };

        // The window is created non-focusable and becomes focusable only after show() in the
        // subclass above. This way the system UI flags copied from the activity below are already
        // applied when the dialog takes focus.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        final View decorView = dialog.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the fullscreen flag is cleared, for example because the system bars were
                // revealed, immersive mode is entered again on the dialog's own decor view.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    UiHelper.enterImmersiveMode(decorView);
                }
            }
        });

        // A transparent window background means only the inflated layout is drawn over the screen
        // behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_certificate, container, false);
    }

    @Override
    protected String getScreenTag() {
        return "Certificate Achievement Notification View";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending pause keeps it from running after destruction. The dismiss callback
        // is notified on every destroy, whatever caused it.
        handler.removeCallbacks(dismissRunnable);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the glow and mutes and pauses the effects. onResume restarts only the
        // glow; the sound is started only in onActivityCreated.
        glowImage.clearAnimation();
        diManager.getEffects().mute();
        diManager.getEffects().pauseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        glowImage.clearAnimation();
        glowImage.startAnimation(glowAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        glowImage = view.findViewById(R.id.imgGlow);
        // A tap anywhere on the root container closes the dialog.
        view.findViewById(R.id.rootContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        messageText = view.findViewById(R.id.text);
        viewButton = view.findViewById(R.id.btn_view_certificate);
        view.findViewById(R.id.btn_view_certificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the URL argument is missing or empty. Otherwise the photo
                // viewer gets a certificate-view flag and a one-element URL array.
                if (!TextUtils.isEmpty(getArguments().getString(EXTRA_CERTIFICATE_URL))) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra.certificate.view", true);
                    bundle.putStringArray("extra.url", new String[]{getArguments().getString(EXTRA_CERTIFICATE_URL)});
                    getDashboardActivity().showPhotoViewFragmentDirect(bundle);
                }
            }
        });
    }


}
