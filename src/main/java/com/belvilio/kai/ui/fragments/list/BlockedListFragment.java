/*
 * Fits the shared content-list fragment to one child's blocked list. It supplies the list type,
 * request URL and screen tag that the base class asks for, and it turns the grid off. It keeps the
 * child across recreation by saving only the profile id and looking the profile up again in
 * AppPreferences. setProfile has to run before the fragment is shown: onSaveInstanceState reads
 * profile.getId(), and onViewCreated makes the profile current before the base class loads
 * anything.
 */
package com.belvilio.kai.ui.fragments.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;

import app.api.ContentApi;
import app.prefs.AppPreferences;

/**
 * Parent-area list of the content blocked for one child profile ("blocked" list type).
 */
public class BlockedListFragment extends BaseContentListFragment {
    private Profile profile;

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public String getListType() {
        return "blocked";
    }

    @Override
    public String getRequestPath() {
        return ContentApi.getBlockedContentListUrl();
    }

    @Override
    public boolean supportsGrid() {
        // Blocked items are always shown as a plain list, never as a grid.
        return false;
    }

    /**
     * Nothing extra happens once the list has loaded.
     */
    @Override
    public void onContentLoaded() {
    }

    @Override
    public String getScreenTag() {
        return "Blocked Content View";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored here as well as in onViewCreated, so the field is already set before any
            // view exists; both read the same saved id.
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_content, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id survives recreation, so the profile must still be stored in AppPreferences
        // when the fragment comes back.
        outState.putLong("profile_id", profile.getId());
    }

    /**
     * The profile is made the current one, so the list request is made for that child.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
        }
        // Has to come before loadContentOrFetch below, or the list would be fetched for whichever
        // profile was current before.
        AppPreferences.getInstance().setCurrentProfile(profile);
        setParentalScreen(true);
        setChild(true);
        initTitleBar(view);
        setTitle(getString(R.string.blocked_title));
        // The views are registered before setupRecyclerView and loadContentOrFetch run, since
        // those two come last.
        setRecyclerView((RecyclerView) view.findViewById(R.id.recycler));
        setProgressView(view, R.id.loading);
        setMessageView((TextView) view.findViewById(R.id.message));
        // The same message view also serves as the empty-list view.
        bindEmptyView(view, R.id.message);
        setContentView(view, R.id.recycler);
        setupRecyclerView();
        loadContentOrFetch();
    }
}
