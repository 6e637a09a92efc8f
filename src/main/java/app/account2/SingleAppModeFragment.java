/*
 * Lets the user pin and unpin the app through the LockTaskManager singleton. Only the button for
 * the next action is shown, or a not-available notice when pinning is unsupported. A tap starts a
 * PinStateWatcher and then asks the manager to lock or unlock; the watcher polls off the main
 * thread and swaps the visible button once the lock state changes. onResume refreshes the buttons,
 * onPause cancels the watcher, and the orientation hooks size both buttons.
 */
package app.account2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;

import app.locktask.LockTaskManager;
import app.ui.DebouncedClickListener;
import app.util.ScreenUtils;

public class SingleAppModeFragment extends OrientationAwareFragment implements View.OnClickListener {

    private LockTaskManager pinManager;
    private CircularProgressButton pinButton;
    private CircularProgressButton unpinButton;
    private TextView notAvailableView;
    /**
     * Most recent watcher, cancelled before a new one starts and on pause.
     */
    private PinStateWatcher pinWatchTask;

    /**
     * Listeners are attached only when pinning is supported, so on unsupported devices the buttons
     * stay hidden and get no handlers.
     */
    private void updatePinButtons() {
        if (pinManager.isSupported()) {
            pinButton.setOnClickListener(new DebouncedClickListener(this));
            unpinButton.setOnClickListener(new DebouncedClickListener(this));

            if (pinManager.isLocked()) {
                showUnpinButton();
            } else {
                showPinButton();
            }
            notAvailableView.setVisibility(View.GONE);
        } else {
            pinButton.setVisibility(View.GONE);
            unpinButton.setVisibility(View.GONE);
            notAvailableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The new watcher captures the lock state before onClick calls lock or unlock, so it can
     * notice the change that call causes.
     */
    private void restartPinWatch() {
        if (pinWatchTask != null) {
            pinWatchTask.cancel(true);
        }
        pinWatchTask = new PinStateWatcher(pinManager.isLocked());
        pinWatchTask.execute();
    }

    /**
     * Polls isLocked every 500 ms until it differs from the state given at construction. It then
     * switches the buttons on the UI thread and ends.
     */
    private class PinStateWatcher extends AsyncTask<Void, Void, Void> {

        private boolean pinned;

        PinStateWatcher(boolean pinned) {
            this.pinned = pinned;
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                while (true) {
                    boolean locked = pinManager.isLocked();
                    if (locked != pinned) {
                        if (!locked) {
                            getParentFragment().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPinButton();
                                }
                            });
                        } else {
                            getParentFragment().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUnpinButton();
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

    /**
     * Both buttons' layout params are cast to RelativeLayout.LayoutParams, so their parent in the
     * layout must be a RelativeLayout.
     */
    private void setButtonWidth(int width) {
        RelativeLayout.LayoutParams pinLayoutParams = (RelativeLayout.LayoutParams) pinButton.getLayoutParams();
        RelativeLayout.LayoutParams unpinLayoutParams = (RelativeLayout.LayoutParams) unpinButton.getLayoutParams();
        pinLayoutParams.width = width;
        unpinLayoutParams.width = width;
        pinButton.setLayoutParams(pinLayoutParams);
        unpinButton.setLayoutParams(unpinLayoutParams);
    }

    public void showUnpinButton() {
        pinButton.setVisibility(View.GONE);
        unpinButton.setVisibility(View.VISIBLE);
    }

    public void showPinButton() {
        pinButton.setVisibility(View.VISIBLE);
        unpinButton.setVisibility(View.GONE);
    }

    @Override
    public String getScreenTag() {
        return "Single App Mode View";
    }


    /**
     * Both buttons share this handler. The watcher starts first, then the id decides between lock
     * and unlock; an unknown id still leaves a watcher running.
     */
    @Override
    public void onClick(View v) {
        restartPinWatch();
        int buttonId = v.getId();
        switch (buttonId) {
            case R.id.pin:
                pinManager.lock();
                break;
            case R.id.unpin:
                pinManager.unlock();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_app_mode, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is not visible. onResume re-reads the state through
        // updatePinButtons rather than restarting the watcher.
        if (pinWatchTask != null) {
            pinWatchTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePinButtons();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shouldBlockTimer(true);
        setProgressView(view, R.id.loading);
        setContentView(view, R.id.recycler);

        pinManager = LockTaskManager.getInstance();
        notAvailableView = view.findViewById(R.id.not_available);
        pinButton = view.findViewById(R.id.pin);
        unpinButton = view.findViewById(R.id.unpin);

        setChild(true);
        initTitleBar(view);
        setTitle(getString(R.string.pin_title));

        // Runs after the buttons are found, since both orientation hooks resize them.
        applyOrientationLayout();

        hideProgress();
    }

    @Override
    public void onLandscape() {
        super.onLandscape();
        // Landscape uses the fixed control_width dimension instead of a share of the screen.
        setButtonWidth(getResources().getDimensionPixelSize(R.dimen.control_width));
    }

    @Override
    public void onPortrait() {
        super.onPortrait();

        // The width is the first element of getScreenSize() scaled by ScreenUtils.DEFAULT_SCALE
        // and truncated. For a value of 1080 and a scale of 0.8, the buttons become 864 pixels
        // wide.
        int[] screenSize = getScreenSize();
        setButtonWidth((int) (screenSize[0] * ScreenUtils.DEFAULT_SCALE));
    }
}
