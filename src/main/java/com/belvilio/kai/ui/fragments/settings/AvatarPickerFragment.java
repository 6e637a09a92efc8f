/*
 * Shows a grid of profile avatar icons fetched from the content API and lets the user pick one.
 * Loading starts when the fragment attaches and shows progress. A ProfileIconListResponse then
 * fills the PlaceHolderView grid with one AvatarChooserItem per icon, and each item reports a tap
 * back through onAvatarChosen. The pick is posted on the bus as an AvatarChooseEvent, which this
 * fragment also subscribes to and answers by navigating up. Bus registration in onViewCreated is
 * paired with unregistration in onDestroyView, and the grid width is set to a fraction of the
 * screen that depends on orientation.
 */
package com.belvilio.kai.ui.fragments.settings;

import app.screens.BaseScreenFragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ProfileIconsList;
import com.belvilio.kai.corella.responses.profiles.ProfileIconListResponse;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import app.api.ContentApi;
import app.callbacks.AvatarChooserItem;
import app.events.AvatarChooseEvent;

public class AvatarPickerFragment extends BaseScreenFragment implements AvatarChooserItem.AvatarListener {

    /**
     * Grid that receives one AvatarChooserItem per icon; it is filled by ButterKnife.bind in
     * onViewCreated, so code must not touch it before that call.
     */
    @BindView(R.id.phv_avatar_switcher)
    PlaceHolderView avatarContainerView;

    @Override
    public String getScreenTag() {
        return "Avater Chooser View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setParentalScreen(true);
        ButterKnife.bind(this, view);
        // Without this registration onAvatarChooseEvent never runs, and the picker would stay open
        // after a pick; it is undone in onDestroyView.
        BusProvider.getInstance().register(this);
        initTitleBar(view);
        setTitle(getString(R.string.title_avatar_choose));
        // Must run after ButterKnife.bind, because setContainerWidth reads and rewrites
        // avatarContainerView's layout params.
        updateLayoutForOrientation();
        // Three columns with vertical scrolling; items are appended later by populateAvatars, so
        // the size is not declared fixed.
        avatarContainerView.getBuilder()
                .setHasFixedSize(false)
                .setItemViewCacheSize(10)
                .setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loadAvatarIcons();
    }

    /**
     * Assumes the container's parent is a RelativeLayout, otherwise the cast throws
     * ClassCastException; setting the params back makes the view lay out again with the new width.
     */
    private void setContainerWidth(int width) {
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)avatarContainerView.getLayoutParams());
        layoutParams.width = width;
        avatarContainerView.setLayoutParams(layoutParams);
    }

    private void loadAvatarIcons() {
        showProgress();
        executeTask(new ContentApi().getProfileIcons());
    }

    /**
     * Orientations other than portrait and landscape leave the width unchanged, and nothing
     * happens while no activity is attached.
     */
    private void updateLayoutForOrientation() {
        if(getActivity() != null) {
            switch (getActivity().getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setPortraitWidth();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setLandscapeWidth();
                    break;
            }
        }
    }

    /**
     * Re-applies the width when the configuration changes without recreating the fragment, so
     * rotating switches between the 80% and 90% widths.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    /**
     * Uses 90% of element 1 of getScreenSize(); for example, 1920 gives (int) 1728.0 = 1728 px.
     */
    private void setLandscapeWidth() {
        setContainerWidth((int) (getScreenSize()[1] * 0.9f));
    }

    /**
     * Uses 80% of element 0 of getScreenSize(); for example, 1080 gives (int) 864.0 = 864 px.
     */
    private void setPortraitWidth() {
        setContainerWidth((int)(getScreenSize()[0] * 0.8f));
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        // Any other response type is ignored.
        if(response instanceof ProfileIconListResponse) {
            populateAvatars((ProfileIconListResponse)response);
        }
    }

    /**
     * Appends items in list order, each casting its element to ProfileIconsList and listening
     * through this fragment; an empty list leaves the grid empty, and a second call appends the
     * icons again.
     */
    private void populateAvatars(ProfileIconListResponse iconListResponse) {
        for(int i = 0; i < iconListResponse.getProfileIconsList().size(); i++) {
            AvatarChooserItem item = new AvatarChooserItem(getContext(), (ProfileIconsList) iconListResponse.getProfileIconsList().get(i));
            item.setListener(this);
            avatarContainerView.addView(item);
        }
    }

    @Override
    public void onAvatarChosen(ProfileIconsList icon) {
        // The event reaches every registered subscriber, including this fragment's own
        // onAvatarChooseEvent, which closes the screen.
        BusProvider.getInstance().postToUIThread(new AvatarChooseEvent(icon));
    }

    @Subscribe
    public void onAvatarChooseEvent(AvatarChooseEvent event) {
        onUp();
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        // Re-applies the parental-screen flag each time the screen comes back from the back stack.
        setParentalScreen(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }
}
