/*
 * Full-screen dialog that celebrates a score: the arguments supply the current score, the total, a
 * name and whether it came from the dashboard, and onActivityCreated turns them into a message and
 * a count-up animation once onViewCreated has found the views. The sound plays on activity
 * creation and is paused 3600 ms later by a posted runnable, or earlier by onPause, while a glow
 * image spins endlessly whenever the dialog is resumed. The window copies the activity's system UI
 * state and re-enters immersive mode when the fullscreen flag is cleared. Tapping anywhere
 * dismisses it, and the dismiss listener is told from onDestroy.
 */
package app.screens;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;
import com.belvilio.kai.ui.activites.MainActivity;
import com.belvilio.kai.ui.utils.UiHelper;

import app.image.DismissListener;

public class ScoreNotificationFragment extends BaseDialogFragment {
    /**
     * Argument keys read in onActivityCreated; every value is stored as a string, and the total is
     * parsed with Integer.parseInt, so a missing or non-numeric total throws
     * NumberFormatException.
     */
    public static String
            KEY_CURRENT_SCORE = "extra.current.score",
            KEY_FROM_DASHBOARD = "extra.from.dashboard",
            KEY_TOTAL_SCORE = "extra.total.score",
            KEY_NAME = "extra.name";


    /**
     * Turns 0 to 359 degrees about the view's centre (0.5 of its width and height); interpolator,
     * duration and endless repeat are set in onActivityCreated.
     */
    RotateAnimation glowAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private AppCompatImageView glowView;
    private AppCompatTextView textView;
    private AppCompatTextView scoreView;
    private DismissListener dismissListener;
    /**
     * Only pauses the sound; it is posted in onActivityCreated and removed in onDestroy so it
     * cannot run after the fragment is gone.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            diManager.getEffects().pauseSound();

        }
    };

    public static ScoreNotificationFragment newInstance(Bundle bundle) {
        ScoreNotificationFragment fragment = new ScoreNotificationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenTag() {
        return "Score Achievement Notification View";
    }

    @Override
    protected void hideProgress() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        diManager.getEffects().unmute();
        diManager.getEffects().playSound();
        // Pauses the sound 3600 ms after it starts; onPause may pause it sooner.
        handler.postDelayed(hideRunnable, 3600);
        glowAnimation.setInterpolator(new LinearInterpolator());
        // One full turn takes 10000 ms, at a constant speed because of the linear interpolator.
        glowAnimation.setDuration(10000l);
        glowAnimation.setRepeatCount(RotateAnimation.INFINITE);
        String infoText = getString(R.string.score_text);
        // YYY becomes the current score. With an empty name XXX is removed; from the dashboard the
        // whole text becomes just the name, dropping the score; otherwise XXX becomes the name
        // plus a comma and a line break, so a name N and score 40 give N, a new line, then the
        // rest with 40.
        infoText = infoText.replace("YYY", getArguments().getString(KEY_CURRENT_SCORE));
        if (TextUtils.isEmpty(getArguments().getString(KEY_NAME))) {
            infoText = infoText.replace("XXX", "");
        } else {
            if (getArguments().getBoolean(KEY_FROM_DASHBOARD, false)) {
                infoText = getArguments().getString(KEY_NAME);
            } else {
                infoText = infoText.replace("XXX", getArguments().getString(KEY_NAME) + ",\n");
            }
        }

        textView.setText(infoText);
        // Counts scoreView from 0 up to the parsed total, passing 1000 and the score_value string
        // with its XXX removed.
        String temp = getString(R.string.score_value).replace("XXX", "");
        UiHelper.animateTextCount(0, Integer.parseInt(getArguments().getString(KEY_TOTAL_SCORE)), 1000, scoreView, temp, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The animation is cleared and started again so the glow keeps spinning after the
        // configuration change.
        super.onConfigurationChanged(newConfig);
        glowView.clearAnimation();
        glowView.startAnimation(glowAnimation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            disableSecurity();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Window focus changes are forwarded to the main activity only while getDashboardActivity
        // returns one, since the dialog can outlive its attachment.
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                MainActivity mainActivity = getDashboardActivity();
                if (mainActivity != null) {
                    mainActivity.onWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void show() {
                super.show();
                getWindow().clearFlags(8);
            }
        };
        // not focusable until shown, so the system UI flags are kept
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Gives the dialog the activity's current system UI flags so it opens in the same bar
        // state.
        dialog.getWindow().getDecorView().setSystemUiVisibility(this.getActivity().getWindow().getDecorView().getSystemUiVisibility());
        final View decorView = dialog.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the fullscreen flag is cleared, the dialog goes back to immersive mode.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    UiHelper.enterImmersiveMode(decorView);
                }
            }
        });
        // Colour 0 is fully transparent, so only the layout's own content shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending pause first, then notifies the listener, if one was set.
        handler.removeCallbacks(hideRunnable);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onPause() {
        // Stops the glow and mutes and pauses the sound; onResume restarts only the glow, since
        // the sound is played only from onActivityCreated.
        super.onPause();
        glowView.clearAnimation();
        diManager.getEffects().mute();
        diManager.getEffects().pauseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        glowView.clearAnimation();
        glowView.startAnimation(glowAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        glowView = view.findViewById(R.id.imgGlow);
        // A tap anywhere on the root container dismisses the dialog.
        view.findViewById(R.id.rootContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        textView = view.findViewById(R.id.text);
        scoreView = view.findViewById(R.id.score);
    }

    /**
     * The listener is called once, from onDestroy.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
