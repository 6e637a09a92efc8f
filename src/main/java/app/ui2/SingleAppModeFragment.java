/*
 * Lets the user turn screen pinning on and off through LockTaskManager. Each onResume shows either
 * the pin or the unpin button to match the current state, or a not-available message when pinning
 * is unsupported. Each click starts a background PinStateTask that records the locked state, then
 * checks it every 500 ms until it differs and posts the matching button swap. The previous task is
 * cancelled on each new click and in onPause. Inset handling keeps the toolbar, middle container
 * and messages clear of system bars.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.utils.UiHelper;

import app.locktask.LockTaskManager;
import app.ui.DebouncedClickListener;

public class SingleAppModeFragment extends OrientationFragment implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView titleView;
    private LockTaskManager pinningManager;
    /**
     * The most recent poller, kept so it can be cancelled; at most one runs at a time.
     */
    private PinStateTask pinStateTask;
    private View middleContainer;
    private View pinningWarningView;
    private CircularProgressButton pinButton, unpinButton;
    private TextView notAvailableView;

    /**
     * Listeners are set only when pinning is supported, so on other devices the buttons stay
     * hidden with no listener. setOnClickListener replaces the previous listener, so repeated
     * resumes do not stack them. Each listener is wrapped in DebouncedClickListener.
     */
    private void updatePinState() {
        if (pinningManager.isSupported()) {
            pinButton.setOnClickListener(new DebouncedClickListener(this));
            unpinButton.setOnClickListener(new DebouncedClickListener(this));
            if (pinningManager.isLocked()) {
                showPinned();
            } else {
                showUnpinned();
            }
            notAvailableView.setVisibility(View.GONE);
        } else {
            pinButton.setVisibility(View.GONE);
            unpinButton.setVisibility(View.GONE);
            notAvailableView.setVisibility(View.VISIBLE);
        }
    }

    private void startPinStatePolling() {
        // cancel(true) interrupts the worker thread. The interrupt ends the sleep in
        // doInBackground with an exception, which stops the loop.
        if (pinStateTask != null) {
            pinStateTask.cancel(true);
        }
        // The locked state is captured before onClick calls lock or unlock, so the poller waits
        // for the change that the click causes.
        pinStateTask = new PinStateTask(pinningManager.isLocked());
        pinStateTask.execute();
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDashboardActivity().goBack();
            }
        });
        return super.setupActionBar(view, savedInstanceState);
    }

    /**
     * Exactly one of the two buttons is visible at a time; showUnpinned is the mirror image.
     */
    public void showPinned() {
        pinButton.setVisibility(View.GONE);
        unpinButton.setVisibility(View.VISIBLE);
    }

    public void showUnpinned() {
        pinButton.setVisibility(View.VISIBLE);
        unpinButton.setVisibility(View.GONE);
    }

    @Override
    protected String getScreenTag() {
        return "Single App Mode View";
    }

    @Override
    protected void hideProgress() {

    }

    @Override
    public void onClick(View v) {
        // Polling starts before the switch so the task's snapshot is the state from before this
        // action. The back case also starts polling before leaving the screen.
        startPinStatePolling();
        switch (v.getId()) {
            case R.id.pin:
                pinningManager.lock();
                break;
            case R.id.unpin:
                pinningManager.unlock();
                break;
            case R.id.back:
                getDashboardActivity().goBack();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pinButton.getLayoutParams().width = (int) getActivity().getResources()
                .getDimension(R.dimen.control_width);
        unpinButton.getLayoutParams().width = (int) getActivity().getResources()
                .getDimension(R.dimen.control_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinningManager = new LockTaskManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_app_mode, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pinStateTask != null) {
            pinStateTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePinState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.pin_title));
        middleContainer = view.findViewById(R.id.middle_container);
        pinningWarningView = view.findViewById(R.id.tv_pinning_warning_msg);
        notAvailableView = view.findViewById(R.id.not_available);
        pinButton = view.findViewById(R.id.pin);
        unpinButton = view.findViewById(R.id.unpin);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int bottomForKeyboard) {
        super.logWindowInsets(left, top, right, bottom, bottomForKeyboard);
        if (null != toolbar) {
            toolbar.setPadding(0, top, 0, 0);
        }
        if (null != middleContainer) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) middleContainer.getLayoutParams();
            params.bottomMargin = (int) (UiHelper.dpToPx(15f, getActivity())) + bottom;
            middleContainer.setLayoutParams(params);
        }
        if (null != pinningWarningView) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pinningWarningView.getLayoutParams();
            params.leftMargin = (int) (UiHelper.dpToPx(10f, getActivity())) + left;
            params.rightMargin = (int) (UiHelper.dpToPx(10f, getActivity())) + right;
            pinningWarningView.setLayoutParams(params);
        }
        if (null != notAvailableView) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) notAvailableView.getLayoutParams();
            params.leftMargin = (int) (UiHelper.dpToPx(10f, getActivity())) + left;
            params.rightMargin = (int) (UiHelper.dpToPx(10f, getActivity())) + right;
            notAvailableView.setLayoutParams(params);
        }
    }

    /**
     * Non-static inner task, so it reads the fragment's pinningManager and handler. expectedPinned
     * is the state at the moment of the click, not the target state.
     */
    private class PinStateTask extends AsyncTask<Void, Void, Void> {
        private boolean expectedPinned;

        PinStateTask(boolean expectedPinned) {
            this.expectedPinned = expectedPinned;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any reading that differs from expectedPinned ends the loop, and the new value picks
            // which view to show. For example, if the screen was unpinned (expected false) and the
            // user taps pin, the first poll that sees true posts showPinned and breaks. Views are
            // changed only inside the posted Runnables, never on this background thread.
            try {
                while (true) {
                    boolean pinned = pinningManager.isLocked();
                    if (pinned != expectedPinned) {
                        if (!pinned) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showUnpinned();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showPinned();
                                }
                            });
                        }
                        break;
                    }
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
