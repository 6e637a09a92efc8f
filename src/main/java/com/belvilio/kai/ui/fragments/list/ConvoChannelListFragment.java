/*
 * Lists the content of the convo channel, resolving the channel's category id once and caching it
 * in preferences. loadChannel either reuses the cached id or requests the category lookup, whose
 * reply onSuccessfulResponse routes to onCategoriesLoaded. Both paths end in loadContentOrFetch,
 * and getRequestPath builds the content URL from channelId, so the id must be set before loading.
 * The fragment registers on the event bus in onViewCreated and unregisters in onDestroyView to
 * receive ContentState events.
 */
package com.belvilio.kai.ui.fragments.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.UnityPlayerActivity;
import com.belvilio.kai.corella.models.lookups.BaseLookup;
import com.belvilio.kai.corella.responses.lookups.CategoryLookupResponse;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import app.api.ContentApi;
import app.callbacks.ProgressViewHolder;
import app.events.ContentState;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.api.LookupRequests;
import com.belvilio.kai.game.GameConvoScreen;

public class ConvoChannelListFragment extends BaseContentListFragment{
    /**
     * Stays 0 until it is resolved, and still 0 if no category matches.
     */
    private long channelId = 0;
    private String channelName = "";
    private void loadChannel(){
        // -1 means no id is cached yet, so the lookup is requested.
        if(AppPreferences.getInstance().getCategoryConvoIdx() == -1){
            executeTask(new LookupRequests().getCategoryLookup());
        }else{
            channelId = AppPreferences.getInstance().getCategoryConvoIdx();
            loadContentOrFetch();
        }
    }
    /**
     * The first category whose note is "convos" wins and is cached. If none matches, content still
     * loads with channelId 0; a null list loads nothing.
     */
    private void onCategoriesLoaded(CategoryLookupResponse response) {
        ArrayList<BaseLookup> categoryBeans = response.getCategoryBeanList();
        if(categoryBeans !=null) {
            for (BaseLookup categoryBean : categoryBeans) {
                if ("convos".equals(categoryBean.getNote())) {
                    AppPreferences.getInstance().setCategoryConvoIdx(categoryBean.getId());
                    channelId = categoryBean.getId();
                    break;
                }
            }
            loadContentOrFetch();
        }
    }
    @Override
    public void onItemMenu(View v, int pos, ProgressViewHolder holder) {
        super.onItemMenu(v, pos, holder);
    }

    @Override
    public String getListType(){
        return "convo_content";
    }
    @Override
    public String getRequestPath() {
        return ContentApi.getChannelElasticUrl(channelId);
    }

    @Override
    public boolean supportsGrid() {
        return true;
    }

    @Override
    public void onContentLoaded() {

    }



    /**
     * Restores the game screen's background and state and cancels the pending request; onUp calls
     * it.
     */
    @Override
    public void cleanup() {
        GameConvoScreen.getInstance().getGameInteractor().showBackground();
        GameConvoScreen.getInstance().resetFromTimeUp();
        cancelTask();
    }

    @Override
    public String getScreenTag() {
        return "Convo List View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the existing view instead of inflating a new one.
        View v = getView();
        if (v != null) {
            return v;
        }
        return inflater.inflate(R.layout.layout_convo_channel_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            UnityPlayerActivity activity = (UnityPlayerActivity)getParentFragment().getActivity();
            if (activity != null)
                activity.zoomIn();
        }
    }

    @Override
    @Subscribe
    public void onParentVerified(ContentState event) {
        // Only events with a title that are not completed are handled; the rest are ignored.
        if(event.getTitle()!=null && !event.isCompleted() ) {
            Logger.forClass(ConvoChannelListFragment.class).debug("PARENT_VERIFIED", "current channel in sub view::  " + channelId + " " + event.getTitle());
            super.onParentVerified(event);
            setParentalScreen(true);
        }
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        // Every other response, including content pages, goes to the base class.
        if(response!=null && response instanceof CategoryLookupResponse){
            onCategoriesLoaded((CategoryLookupResponse)response);
        }else{
            super.onSuccessfulResponse(response);
        }
    }

    @Override
    public void onUp() {
        super.onUp();
        cleanup();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and paired with the unregister in onDestroyView.
        BusProvider.getInstance().register(this);
        initTitleBar(view);
        setTitle(getString(R.string.convo_channel_title));
        setChild(false);
        setRecyclerView((RecyclerView) view.findViewById(R.id.recycler));

        setProgressView(view, R.id.loading);
        setMessageView((TextView) view.findViewById(R.id.message));
        setContentView(view, R.id.recycler);
        setParentModeDisableButton(view);
        setupRecyclerView();
        shouldSendStat(true);
        loadChannel();

    }

}
