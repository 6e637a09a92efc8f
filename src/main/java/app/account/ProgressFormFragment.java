/*
 * Base class for the account form screens. bindSubmitButton captures a progress button, a loading
 * view, a content view and the root view, and subclasses must call it before any other method
 * here. A click on the button hides the keyboard and calls the subclass's submit. showProgress
 * swaps the button for the loading view, and hideProgress swaps it back. The content width is
 * reapplied on every hideProgress and every configuration change. Lifecycle hooks hide the soft
 * keyboard on pause and on up navigation and keep the shared game screen in step with the form.
 */
package app.account;

import app.screens.HudFragment;
import app.ui.DebouncedClickListener;
import app.util.ScreenUtils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameConvoScreen;

public abstract class ProgressFormFragment extends app.screens.BaseScreenFragment {
    private CircularProgressButton progressButton;
    private View rootView;
    private View contentView;
    private boolean timerBlocked = false;
    private View loadingView;

    public void bindSubmitButton(final View root, int btnResId) {
        this.rootView = root;
        contentView = root.findViewById(R.id.content);
        loadingView = root.findViewById(R.id.btn_submit_loading);
        progressButton = root.findViewById(btnResId);
        progressButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardManager.getInstance().hide(root);
                submit();
            }
        }));
    }

    /**
     * Width comes from a dimension resource. Nothing changes if bindSubmitButton has not yet set
     * the content view.
     */
    public void applyFixedWidth() {
        int width = getResources().getDimensionPixelSize(R.dimen.control_width);
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = width;
            contentView.setLayoutParams(params);
        }
    }

    public void applyScreenWidthFraction() {
        // Scales the first entry of getScreenSize(), and the int cast drops any fraction.
        int width = (int) (getScreenSize()[0] * ScreenUtils.DEFAULT_SCALE);
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = width;
            contentView.setLayoutParams(params);
        }
    }

    public abstract void submit();

    @Override
    public void cleanup() {
        SoftKeyboardManager.getInstance().hide(rootView);
    }

    @Override
    public void hideProgress() {
        GameConvoScreen.getInstance().clearPendingFlag();
        // Resets the button to a non-indeterminate zero state before showing it. The width pass at
        // the end also lets subclasses that override adjustLayoutForOrientation refresh their own
        // views.
        progressButton.setIndeterminateProgressMode(false);
        progressButton.setProgress(0);
        progressButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        adjustLayoutForOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused form always drops the soft keyboard, whatever the subclass does in its own
        // onPause.
        cleanup();
    }

    @Override
    public void onStart() {
        super.onStart();
        GameConvoScreen.getInstance().clearTexts();
    }

    @Override
    public void onUp() {
        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();
        SoftKeyboardManager.getInstance().hide(rootView);
        super.onUp();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shouldCaneclRequestOnPause(false);
        // timerBlocked starts false and nothing in this class changes it, so this call requests a
        // timer block.
        shouldBlockTimer(!timerBlocked);
    }

    @Override
    public void showProgress() {
        GameConvoScreen.getInstance().showAnimationOverlay();
        progressButton.setIndeterminateProgressMode(false);
        progressButton.setProgress(0);
        progressButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void disableButtons() {
        progressButton.setClickable(false);
        // Expects the bound layout to contain a view with id back; without one, findViewById
        // returns null and this call throws.
        rootView.findViewById(R.id.back).setClickable(false);
    }

    public void enableButtons() {
        progressButton.setClickable(true);
        rootView.findViewById(R.id.back).setClickable(true);
    }

    public void updateParentLayout() {
        // The parent must be a HudFragment; any other parent fragment makes the cast throw
        // ClassCastException.
        if (getParentFragment() != null) {
            ((HudFragment) getParentFragment()).hideTalkButtons();
        }
    }

    public void adjustLayoutForOrientation() {
        // A detached fragment has no activity to read the configuration from, so nothing is
        // resized.
        if (getActivity() == null) {
            return;
        }
        int orientation = getActivity().getResources()
                .getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                applyScreenWidthFraction();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                applyFixedWidth();
                break;
            // An undefined orientation leaves the current width unchanged.
            default:
                break;
        }
    }
}
