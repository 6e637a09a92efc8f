/*
 * Placeholder screen that inflates its own layout and listens on the shared event bus from
 * onViewCreated until onDestroyView. A FlagHolder event queues a clear of the timer work, and
 * returning from the back stack restores the home UI and talk controls while the clock's timer has
 * not ended.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.timer.KaiTimerWorkQueue;
import com.squareup.otto.Subscribe;

import app.clock.ClockController;
import app.events.FlagHolder;
import app.log.Logger;

public class DummyFragment extends BaseScreenFragment {
    Logger log = Logger.forClass(DummyFragment.class);
    @Override
    public String getScreenTag() {
        return "dummy_fragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dummy_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so the bus delivers events only while this
        // view exists.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResumeFromBackStack() {
        log.debug("PAUSE/RESUME","clock resume called from dummy");
        // Once the timer has ended, the screen is left as it is.
        if (!ClockController.getInstance().isTimerEnded()) {
            GameConvoScreen.getInstance().showHomeUi();
            GameConvoScreen.getInstance().showTalkControls();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shouldSendStat(false);
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void parentPromptEvent(FlagHolder holder) {
        // The event's contents are ignored; any FlagHolder posted while the view exists triggers
        // the clear.
        KaiTimerWorkQueue.enqueueClear(getContext());
    }
}
