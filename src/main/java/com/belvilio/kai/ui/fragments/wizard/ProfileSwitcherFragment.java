/*
 * Shows a grid of profiles loaded through SettingsViewModel and lets the user leave the screen or
 * ask for the main menu. Views are bound and the fragment joins the event bus in onViewCreated.
 * The view model is obtained and observed in onActivityCreated, and onDestroyView releases both
 * the bus registration and the bindings. Each load, first or on return from the back stack, shows
 * the progress overlay, and the observer hides it when any response arrives. A tap on the root
 * container or a ProfileItem on the bus prepares the exit animation; the manage button posts a
 * ContentState instead.
 */
package com.belvilio.kai.ui.fragments.wizard;

import app.screens.BaseScreenFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.game.GameConvoScreen;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import app.callbacks.ProfileSwitcherItem;
import app.clock.ClockController;
import app.events.ContentState;
import app.events.ProfileItem;
import app.log.Logger;
import app.ui.DebouncedClickListener;
import app.viewmodels.SettingsViewModel;

public class ProfileSwitcherFragment extends BaseScreenFragment {
    /**
     * Set by ButterKnife.bind in onViewCreated and used in onDestroyView to clear the bound view
     * fields, so onDestroyView relies on onViewCreated having run.
     */
    Unbinder unbinder;

    private Logger logger = Logger.forClass(ProfileSwitcherFragment.class);


    @BindView(R.id.phv_profile_switcher)
    PlaceHolderView placeHolderView;
    @BindView(R.id.ps_loading)
    FrameLayout progress;
    @BindView(R.id.btn_ps_manage)
    CircularProgressButton btnManageProfile;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.root_container)
    LinearLayout rootContainer;


    /**
     * Assigned in onActivityCreated; onResumeFromBackStack reloads through it, so it must be set
     * before that call.
     */
    SettingsViewModel viewModel;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_profile_switch2, container, false);
    }

    /**
     * Observes with the view lifecycle owner, so the observer is removed with the view and a
     * recreated view registers a fresh one.
     */
    private void bindViewModel(SettingsViewModel viewModel){
        // One item per child; the list is rebuilt on each answer, and the spinner hides.
        viewModel.getResponses().observe(getViewLifecycleOwner(), response -> {
            // Hidden for every response, including ones that are not an AllProfileResponse or
            // carry a null list; in those cases the grid keeps its previous items.
            hideProgress();
            if (response.response instanceof AllProfileResponse && ((AllProfileResponse) response.response).getProfiles() != null) {
                // Cleared first so that a reload after returning from the back stack replaces the
                // entries rather than appending to them.
                placeHolderView.removeAllViews();
                for (Profile profile : ((AllProfileResponse) response.response).getProfiles()) {
                    placeHolderView.addView(new ProfileSwitcherItem(getContext(), profile));
                }
            }
        });
        viewModel.loadProfiles();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the model to the fragment, so it outlives a view
        // recreation while the fragment itself stays alive.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        bindViewModel(viewModel);
        // Runs before the view lifecycle reaches STARTED, so the LiveData observer cannot fire yet
        // and the overlay shown here is the one the first response hides.
        showProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register in onViewCreated so that bus events stop reaching a fragment whose
        // views are gone.
        BusProvider.getInstance().unregister(this);
        // Nulls the bound view fields; as the binding class shows, a second unbind throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The same GameConvoScreen flag that AnimationUtils clears at the end of each animation,
        // cleared here as well when the fragment detaches.
        GameConvoScreen.getInstance().clearPendingFlag();
    }

    @OnClick(R.id.btn_ps_manage)
    public void onManageProfileClick() {
        ContentState state = new ContentState();
        state.setFavorite(true);
        state.setTitle("tag_show_main_menu");
        BusProvider.getInstance().postToUIThread(state);
    }

    @Subscribe
    public void onProfileSelectEvent(ProfileItem item) {
        // Any ProfileItem posted on the bus while the fragment is registered prepares the exit,
        // just like a tap on the root container.
        getAnimationViewModel().prepareExitAnimation();
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        // Night mode when the clock's timer has ended, zoom-in otherwise, the same choice
        // onViewCreated makes.
        if (ClockController.getInstance().isTimerEnded())
            GameConvoScreen.getInstance().getGameInteractor().showNightMode();
        else
            GameConvoScreen.getInstance().getGameInteractor().zoomIn();
        setParentalScreen(true);
        // Shows the overlay before reloading; the observer bound in onActivityCreated receives the
        // new response and hides it.
        showProgress();
        viewModel.loadProfiles();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        BusProvider.getInstance().register(this);
        setParentalScreen(true);
        setChild(false);
        // The number of grid columns comes from the profile_switcher_span_count integer resource;
        // items have a fixed size and up to ten item views are cached.
        placeHolderView.getBuilder()
                .setHasFixedSize(true)
                .setItemViewCacheSize(10)
                .setLayoutManager(
                        new GridLayoutManager(getContext(), getResources().getInteger(R.integer.profile_switcher_span_count), GridLayoutManager.VERTICAL,
                                false));
        rootContainer.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnimationViewModel().prepareExitAnimation();
            }
        }));
        if (ClockController.getInstance().isTimerEnded())
            GameConvoScreen.getInstance().getGameInteractor().showNightMode();
        else
            GameConvoScreen.getInstance().getGameInteractor().zoomIn();

    }

    @Override
    public String getScreenTag() {
        return "Profile Switch View";
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }
}
