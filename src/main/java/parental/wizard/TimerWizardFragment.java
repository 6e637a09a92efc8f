/*
 * Asks the parent whether to limit play time, as one step of the add-child wizard. "Limit" shows a
 * non-cancelable dialog whose OK shows the overlay and starts a tracker for timerDurationSeconds
 * without a profile. The resulting TimerStatusResponse clears the pending flag and advances
 * through applyTimerSetting. "Don't limit" advances directly. applyTimerSetting either unzooms and
 * opens the child profile set through setProfile, or opens the gallery. Returning from the back
 * stack while a tracker runs advances again, and leaving the view posts an ActiveFlag.
 */
package parental.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;
import com.belvilio.kai.game.GameConvoScreen;

import app.api.TimeTrackerApi;
import app.clock.ClockController;
import app.content.NavigationWrapper;
import app.events.ActiveFlag;
import app.log.Logger;
import app.ui.DebouncedClickListener;

public class TimerWizardFragment extends AddChildWizardFragment {

    private Logger log = Logger.forClass(TimerWizardFragment.class);

    private CircularProgressButton limitTimeButton;
    private CircularProgressButton notLimitTimeButton;

    private boolean timerLimited = false;

    /**
     * 2700 seconds, i.e. 45 minutes. Used only by the "limit" path.
     */
    private final long timerDurationSeconds = 2700L;
    /**
     * Stays null until setProfile is called, and is passed as is to showChildProfile. Callers
     * should set it before any path reaches applyTimerSetting.
     */
    private Profile profile = null;

    /**
     * Kept as a field so onPause can dismiss a dialog that is still showing.
     */
    private AlertDialog timerDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_timer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setParentalScreen(true);
        this.initViews(view);
        initTitleBar(view);
        this.setTitle(getString(R.string.enable_timer));
        this.shouldCaneclRequestOnPause(true);
        this.shouldBlockTimer(false);

        bindTimerButtons();
        setChild(true);
        updateButtonLayout();
        // Zooms in here, which is what normally makes applyTimerSetting take its child-profile
        // branch later.
        NavigationWrapper.getInstance().zoomInGame();
        GameConvoScreen.getInstance().resetTalkUi();
    }

    private void initViews(View view) {
        this.limitTimeButton = view.findViewById(R.id.btn_limit_time);
        this.notLimitTimeButton = view.findViewById(R.id.btn_not_limit_time);
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setTimerLimited(boolean timerLimited) {
        this.timerLimited = timerLimited;
    }

    @Override
    public void onSuccessfulResponse(Object object) {
        if (object instanceof TimerStatusResponse) {
            handleTimerStatus((TimerStatusResponse) object);
        }

    }

    public void handleTimerStatus(TimerStatusResponse response) {
        log.debug("WIZARD", "timer status response received" + response.getResponse().getTimerInfo());
        // Only TimerStatusResponse is handled. The pending flag is cleared before navigating away.
        GameConvoScreen.getInstance().clearPendingFlag();
        applyTimerSetting();
    }

    @Override
    public void onErrorResponse(ErrorResponse response) {
        // The flag is cleared before the inherited error handling runs, so a failed request also
        // releases it.
        GameConvoScreen.getInstance().clearPendingFlag();
        super.onErrorResponse(response);
    }

    private void bindTimerButtons() {
        this.limitTimeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // Not cancelable and with only a positive button, so OK is the only way to close
                // it, apart from onPause dismissing it.
                builder.setMessage(getString(R.string.timer_wizard_alert_text)).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameConvoScreen.getInstance().showAnimationOverlay();
                        TimeTrackerApi timeTrackerApi = new TimeTrackerApi();
                        executeTask(timeTrackerApi.startTrackerWithoutProfile(timerDurationSeconds));
                    }
                });
                timerDialog = builder.create();
                timerDialog.show();
            }
        }));
        this.notLimitTimeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTimerSetting();
            }
        }));
    }

    /**
     * If zoomed, the zoom flag is reset before showing the profile, so a second call (for example
     * after returning from the back stack) takes the gallery branch.
     */
    private void applyTimerSetting() {

        if (NavigationWrapper.getInstance().isZoomed()) {
            NavigationWrapper.getInstance().setZoomed(false);
            NavigationWrapper.getInstance().showChildProfile(profile);
        } else {
            NavigationWrapper.getInstance().showGalleryScreen();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateButtonLayout();

    }

    /**
     * Same rules as the add-another-child screen. Portrait uses 40% of getScreenSize()[0], for
     * example 1080 to 432 px. Landscape uses the dimension resource, and other orientations leave
     * widths unchanged.
     */
    private void updateButtonLayout() {
        if (getActivity() != null) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    applyProportionalButtonWidth();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    applyDefaultButtonWidth();
                    break;
                default:
                    break;
            }
        }
    }

    private void applyProportionalButtonWidth() {
        int[] screenSize = getScreenSize();
        int portraitModeWidth = (int) ((float) screenSize[0] * 0.4f);
        setButtonWidths(portraitModeWidth);
    }

    private void applyDefaultButtonWidth() {
        int portraitModeWidth = getResources().getDimensionPixelSize(R.dimen.parent_consent_btn_width);
        setButtonWidths(portraitModeWidth);
    }

    /**
     * Gives both buttons the same width. The casts require a ConstraintLayout parent.
     */
    private void setButtonWidths(int portraitModeWidth) {
        final ConstraintLayout.LayoutParams yesParams = (ConstraintLayout.LayoutParams) limitTimeButton.getLayoutParams();
        final ConstraintLayout.LayoutParams noParams = (ConstraintLayout.LayoutParams) notLimitTimeButton.getLayoutParams();
        yesParams.width = portraitModeWidth;
        noParams.width = portraitModeWidth;
        limitTimeButton.setLayoutParams(yesParams);
        notLimitTimeButton.setLayoutParams(noParams);
    }

    @Override
    public void onViewExit() {
        super.onViewExit();
        // Posts ActiveFlag(true) on the UI thread every time this view is exited.
        BusProvider.getInstance().postToUIThread(new ActiveFlag(true));
    }

    @Override
    public void onPause() {
        // Dismisses before super.onPause so the dialog's window does not outlive the fragment's
        // activity.
        if (timerDialog != null && timerDialog.isShowing()) {
            timerDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        // A tracker already running means the timer choice was made, so the wizard skips ahead.
        if (ClockController.getInstance().isTrackerOn()) {
            applyTimerSetting();
        }
    }

    @Override
    public String getScreenTag() {
        return "Timer Wizard View";
    }
}
