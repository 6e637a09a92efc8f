/*
 * Shows the parental-area list of child profiles fetched from the server and lets the parent add a
 * new child. On view creation it registers on the event bus, marks the screen as parental and
 * timer-blocking, and calls refreshProfiles, which starts a list request and shows the progress
 * view. Returning from the back stack repeats that request. Responses come back through
 * onSuccessfulResponse and are dispatched by type: a profile list is stored in preferences, drawn
 * as one row per profile and re-posted on the bus, while a single profile from the add-child tap
 * becomes the current profile and opens its edit screen. onDestroyView unregisters from the bus
 * and resumes the clock.
 */
package app.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import app.api.KaiRequestFactory;
import app.clock.ClockController;
import app.content.NavigationWrapper;
import app.events.ProfileHolder;
import app.events.ProfileListResult;
import app.events.ProfileSelector;
import app.events.ProfileStore;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.screens.BaseScreenFragment;
import app.ui.DebouncedClickListener;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.game.GameConvoScreen;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

/**
 * Parental screen listing the child profiles.
 **/

public class ChildProfileListFragment extends BaseScreenFragment implements View.OnClickListener {
    /**
     * Last non-empty profile array from a list response, which showProfiles reads; it stays null
     * until such a response arrives.
     */
    Profile[] profiles;
    private Logger log = Logger.forClass(ChildProfileListFragment.class);
    private PlaceHolderView profilesView;
    private TextView addChildText;

    private AppCompatImageButton menuButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_child_profile_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroyView, so the subscriber methods only fire
        // while the view exists.
        BusProvider.getInstance().register(this);
        setParentalScreen(true);
        shouldBlockTimer(true);
        setChild(true);

        initTitleBar(view);
        setTitle(getString(R.string.child_profiles));
        menuButton = view.findViewById(R.id.wa_menu_option);
        // INVISIBLE rather than GONE, so the hidden menu button still keeps its space in the title
        // bar.
        menuButton.setVisibility(View.INVISIBLE);

        setContentView(view, R.id.content);
        setProgressView(view, R.id.loading);
        addChildText = view.findViewById(R.id.add_new_child);

        View addChild = view.findViewById(R.id.bottom_items_container);
        // Taps on the bottom container reach this fragment's onClick, which asks the server to
        // create a default profile.
        addChild.setOnClickListener(new DebouncedClickListener(this));

        profilesView = view.findViewById(R.id.list);
        refreshProfiles();
    }

    @Override
    public void onResumeFromBackStack() {
        refreshProfiles();
    }

    private void refreshProfiles() {
        // The reply arrives later in onSuccessfulResponse as an AllProfileResponse.
        executeTask(new KaiRequestFactory().listProfiles());
        showProgress();
    }

    private void requestProfiles() {
        showProgress();
        // The server answers with a SingleProfileResponse, which handleSingleProfile turns into
        // the edit screen for the new profile.
        executeTask(new KaiRequestFactory().createDefaultProfile());
    }

    @Subscribe
    public void onProfileAddEvent(ProfileSelector result) {
    }

    @Subscribe
    public void onProfileSelectEvent(ProfileStore result) {
    }

    @Subscribe
    public void onProfileDeleteEvent(ProfileHolder result) {
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        if (response instanceof AllProfileResponse) {
            handleProfileList((AllProfileResponse) response);
        } else if (response instanceof SingleProfileResponse) {
            handleSingleProfile((SingleProfileResponse) response);
        }
    }


    /**
     * Only a non-null, non-empty array replaces the stored list and redraws the rows; a null or
     * empty list leaves the previous rows and profiles field untouched, but the progress view is
     * still hidden.
     */
    public void handleProfileList(AllProfileResponse response) {
        if (response.getProfiles() != null && response.getProfiles().length > 0) {
            profiles = response.getProfiles();
            AppPreferences.getInstance().setProfileList(response);
            // Stored too, so the requests of a child's screen opened from here name that child.
            AppPreferences.getInstance().saveProfiles(profiles);

            showProfiles();

            // Lets other bus subscribers react to the fresh list without making their own request.
            BusProvider.getInstance().postToUIThread(new ProfileListResult(true, response));
        }
        hideProgress();
    }

    public void handleSingleProfile(SingleProfileResponse response) {
        hideProgress();
        if (response.getProfile() != null) {
            // The new profile is made current before its edit screen opens.
            AppPreferences.getInstance().setCurrentProfile(response.getProfile());
            NavigationWrapper.getInstance().setZoomed(true);
            NavigationWrapper.getInstance().showProfileEdit(response.getProfile(), false);
        }
    }

    private void showProfiles() {
        log.debug("child-profile", "size : " + profiles.length);
        // Clearing first keeps rows from piling up when the list is reloaded, for example after
        // returning from the back stack.
        profilesView.removeAllViews();
        for (Profile profile : profiles) {
            profilesView.addView(new ChildProfileView(getContext(), profile));
        }
    }

    @Override
    public void onClick(View view) {
        requestProfiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
        // The clock is resumed on a new background thread rather than on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClockController.getInstance().resumeIfPaused();
            }
        }).start();

        NavigationWrapper.getInstance().setParentalScreen(false);
    }

    @Override
    public void onParentScreenReturnFromBackground() {
        // Clears any pending game result before deciding whether to return to the game.
        GameConvoScreen.getInstance().storePendingResult(false, null, null);
        log.debug("BGTest", getScreenTag() + " on Parental Screen return from background " + getScreenTag());
        // After the app returns from background, the game screen is shown silently unless the
        // password prompt is the current screen, in which case the prompt stays.
        if (!NavigationWrapper.getInstance().getCurrentScreenTag().equals("Password Prompt View"))
            NavigationWrapper.getInstance().showGameScreenSilently(false, getScreenTag());
    }


    @Override
    public String getScreenTag() {
        return "Child Profile List View";
    }

}
