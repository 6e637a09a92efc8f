/*
 * A base fragment that logs one navigation stat for its screen tag and gives typed access to its
 * parent fragment. The activity.sent flag is read from the arguments and the saved state and
 * written back on save, so the stat is sent at most once even across recreation. The parent
 * accessors cast getParentFragment to ChannelsExpandedFragment or DiscoverFragment, which throws
 * ClassCastException when the parent is of another type.
 */
package app.screens;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvilio.kai.services.KaiUserStatIntentService;

import app.discover.ChannelsExpandedFragment;

public abstract class TrackedFragment extends BaseFragment {


    private boolean activitySent;

    protected ChannelsExpandedFragment getHostFragment() {
        return ((ChannelsExpandedFragment) getParentFragment());
    }

    protected DiscoverFragment getDiscoverParent() {
        return ((DiscoverFragment) getParentFragment());
    }

    protected boolean isHostVisible() {
        return getHostFragment().isShownToUser();
    }

    protected boolean isHostActive() {
        return getHostFragment().isShownToUser();
    }

    protected boolean isDiscoverVisible() {
        return getDiscoverParent().isSecurityEnabled();
    }

    protected boolean isHostVisibleFlag() {
        return getHostFragment().isSecurityEnabled();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendScreenStat(getScreenTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activitySent = getArguments().getBoolean("activity.sent");
        }
        if (savedInstanceState != null) {
            // If either the arguments or the saved state says the stat was sent, the flag stays
            // true.
            activitySent = activitySent || savedInstanceState.getBoolean("activity.sent");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull
                                            Bundle outState) {
        outState.putBoolean("activity.sent", activitySent);
        super.onSaveInstanceState(outState);
    }

    /**
     * The flag is set even when the screen tag is null, so a null tag stops this instance from
     * logging the stat at all.
     */
    private void sendScreenStat(String screen) {
        if (!activitySent) {
            if (screen != null) {
                KaiUserStatIntentService.startLogNavigation(getActivity(), System.currentTimeMillis(), screen);
            }
        }
        activitySent = true;
    }

}
