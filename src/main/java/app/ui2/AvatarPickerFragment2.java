/*
 * Shows a grid of avatar icons fetched through PlanViewModel and returns the chosen icon's image
 * URL to the parent fragment. onCreate subscribes avatarsObserver, creates the adapter and calls
 * loadPlan. onViewCreated attaches that same adapter to a grid, so icons that arrive before the
 * view exists still appear. Selecting through onAvatarChosen or onItemClick casts the parent
 * fragment to AvatarSelectedListener, passes it the URL and pops the parent's child back stack.
 * The fragment must therefore be hosted as a child of a fragment that implements that interface.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ProfileIconsList;
import com.belvilio.kai.corella.responses.profiles.ProfileIconListResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.viewmodels.PlanViewModel;
import app.callbacks.AvatarChooserItem;
import app.ui.adapters.AvatarChooserAdapter;
import app.ui.adapters.BaseListAdapter;

public class AvatarPickerFragment2 extends OrientationFragment implements View.OnClickListener, AvatarChooserItem.AvatarListener, BaseListAdapter.OnItemClickListener {
    private TextView titleView;
    private AvatarChooserAdapter avatarAdapter;
    private RecyclerView avatarRecyclerView;
    private PlanViewModel avatarViewModel;
    /**
     * On success the icon list is appended with addAll and nothing is cleared, so each delivered
     * success adds its items to those already held. An error response shows a toast instead.
     */
    private Observer<ViewModelBaseResponse> avatarsObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            if (response.response != null) {
                ProfileIconListResponse profileIconListResponse = (ProfileIconListResponse)
                        response.response;
                avatarAdapter.addAll(profileIconListResponse.getProfileIconsList());
                avatarAdapter.notifyDataSetChanged();
            } else if (response.errorResponse != null) {
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            }
        }
    };
    private View loadingView;
    private Toolbar toolbar;

    /**
     * A parent that does not implement AvatarSelectedListener makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onAvatarChosen(ProfileIconsList avatar) {
        ((AvatarSelectedListener) getParentFragment()).onAvatarSelected(avatar.getImageUrl());
        getDashboardActivity().popChildBackStack(getParentFragment());
    }

    /**
     * Same result as onAvatarChosen, but the avatar is looked up by adapter position.
     */
    @Override
    public void onItemClick(int position) {
        ((AvatarSelectedListener) getParentFragment()).onAvatarSelected(avatarAdapter.getItem(position).getImageUrl());
        getDashboardActivity().popChildBackStack(getParentFragment());
    }

    @Override
    protected String getScreenTag() {
        return null;
    }

    @Override
    protected void hideProgress() {
        // INVISIBLE hides the spinner but keeps the space it takes in the layout. loadingView is
        // bound only in onViewCreated.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The span count is read again from resources after a configuration change, so the existing
     * grid follows the resource value for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((GridLayoutManager) avatarRecyclerView.getLayoutManager()).setSpanCount(getResources().getInteger(R.integer.profile_icon_list_span_count));
        } else {
            ((GridLayoutManager) avatarRecyclerView.getLayoutManager()).setSpanCount(getResources().getInteger(R.integer.profile_icon_list_span_count));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it is kept across configuration changes.
        avatarViewModel = ViewModelProviders.of(this)
                .get(PlanViewModel.class);
        // The observer is registered before loadPlan runs, and it is bound to the fragment's
        // lifecycle rather than the view's.
        avatarViewModel.getPlanResponses().observe(this, avatarsObserver);
        // Created in onCreate rather than with the view, so responses that land before
        // onViewCreated fill an adapter that is attached later.
        avatarAdapter = new AvatarChooserAdapter(getActivity(), diManager.getImageLoader(), this);
        avatarViewModel.loadPlan();
        logScreenView("Avater Chooser View");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        //setup toolbar
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation icon is set after setSupportActionBar has taken the toolbar.
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        // Back navigation pops the parent's child back stack, the same exit used after a
        // selection.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDashboardActivity().popChildBackStack(getParentFragment());
            }
        });
        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.title_avatar_choose));


        avatarRecyclerView = view.findViewById(R.id.phv_avatar_switcher);
        // The number of columns comes from the profile_icon_list_span_count integer resource.
        avatarRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.profile_icon_list_span_count)));
        avatarRecyclerView.setAdapter(avatarAdapter);

        loadingView = view.findViewById(R.id.loading);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int orientation) {
        super.logWindowInsets(left, top, right, bottom, orientation);

        if (toolbar != null) {
            // Like the other screens, the toolbar's top padding is taken from top.
            toolbar.setPadding(0, top, 0, 0);
        }
    }

    /**
     * Contract the parent fragment must implement to receive the chosen avatar's image URL.
     */
    public interface AvatarSelectedListener {
        void onAvatarSelected(String avatar);
    }
}
