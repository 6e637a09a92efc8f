/*
 * Lists the stored child profiles and keeps the list in sync with the view model. Each time the
 * screen becomes visible, it shows progress and asks AppViewModel to load profiles; tapping the
 * bottom container calls refresh. One profilesObserver handles both kinds of result. An
 * AllProfileResponse replaces the store and the adapter contents, while a SingleProfileResponse
 * stores that profile and opens the name-setting screen for it. Selecting a row opens the details
 * screen with the profile id, and window insets move the toolbar, the content and the bottom
 * container clear of the system bars.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;

import java.util.Arrays;
import java.util.List;

import app.viewmodels.AppViewModel;
import app.ui.ToastHelper;
import app.ui.adapters.ProfileAdapter;

public class ChildProfileListFragment extends OrientationFragment implements View.OnClickListener, ProfileAdapter.ProfileSelectListener {
    private Toolbar toolbar;
    private View contentView;
    private TextView titleView;
    private View addButton;
    private View loadingView;
    private MyRecyclerView recyclerView;
    private ProfileAdapter profileAdapter;
    private AppViewModel viewModel;

    /**
     * One LiveData carries both list and single-profile results, so the handler dispatches on the
     * payload's runtime type. Payloads of other types are ignored after hideProgress.
     */
    private Observer<ViewModelBaseResponse> profilesObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            ChildProfileListFragment.this.hideProgress();

            if (response.response != null) {
                Object result = response.response;

                if (result instanceof AllProfileResponse) {
                    AllProfileResponse allProfileResponse = (AllProfileResponse) result;
                    // The store is saved first, then clear, addAll and notifyDataSetChanged
                    // rebuild the whole list, so profiles that are absent from the response
                    // disappear from view.
                    diManager.getProfileStore().saveProfiles(Arrays.asList(allProfileResponse.getProfiles()));
                    List<Profile> profiles = Arrays.asList(allProfileResponse.getProfiles());
                    profileAdapter.clear();
                    profileAdapter.addAll(profiles);
                    profileAdapter.notifyDataSetChanged();
                } else if (result instanceof SingleProfileResponse) {
                    SingleProfileResponse singleProfileResponse = (SingleProfileResponse) result;
                    diManager.getProfileStore().saveProfile(singleProfileResponse.getProfile());
                    // The new profile's id goes under "extra.profile.id", the same key that
                    // onProfileSelected uses.
                    final Bundle data = new Bundle();
                    data.putLong("extra.profile.id", singleProfileResponse.getProfile().getId());
                    getDashboardActivity().showChildNameSettingFragment(data, true);
                }
            } else if (response.errorResponse != null) {
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            } else if (response.validationErrors != null && response.validationErrors.size() > 0) {
                // Any validation error is reported as the profile-limit message, whatever its
                // field or code.
                ToastHelper.showToastWithDuration(getActivity(), getResources().getString(R.string.profile_limit_exceed), Toast.LENGTH_LONG);
            }
        }
    };

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Profiles are fetched each time the screen becomes visible, not only the first time.
        if (visible) {
            showProgress();
            viewModel.loadProfiles();
        }
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    public void onProfileSelected(Profile profile) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra.profile.id", profile.getId());
        getDashboardActivity().showChildDetailsFragment(bundle);
    }

    @Override
    protected String getScreenTag() {
        return "Child Profile List View";
    }

    /**
     * Re-enables the bottom container that showProgress disabled, so refresh cannot be triggered
     * again while a load is pending.
     */
    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
        addButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            getDashboardActivity().goBack();
        } else if (view.getId() == R.id.bottom_items_container) {
            // Shows progress before refreshing; the observer hides it when the result arrives.
            showProgress();
            viewModel.refresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(AppViewModel.class);
        viewModel.getResponses().observe(this, profilesObserver);

        // The adapter is created in onCreate, before any view exists, and is attached to the list
        // in onViewCreated.
        profileAdapter = new ProfileAdapter(getActivity(), this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_child_profile_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            getDashboardActivity().goBack();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.manage_child_profiles);

        contentView = view.findViewById(R.id.content);

        View bottomContainer = view.findViewById(R.id.bottom_items_container);
        bottomContainer.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading);
        // addButton refers to the same bottom_items_container view that receives clicks, so the
        // progress methods enable and disable the tap target itself.
        addButton = view.findViewById(R.id.bottom_items_container);

        recyclerView = view.findViewById(R.id.recycler);
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(profileAdapter);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int imeHeight) {
        super.logWindowInsets(left, top, right, bottom, imeHeight);
        if (toolbar != null) {
            toolbar.setPadding(0, top, 0, 0);
        }

        if (contentView != null) {
            // The side margins are title_button_margin plus the side insets. A 16px dimension with
            // a 48px left inset gives leftMargin 64.
            ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            titleParams.leftMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + left;
            titleParams.rightMargin = (int) this.getResources().getDimension(R.dimen.title_button_margin) + right;
            contentView.setLayoutParams(titleParams);
        }

        if (addButton != null) {
            ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) addButton.getLayoutParams();
            // The bottom margin equals the bottom inset, which lifts the container above the
            // bottom system area.
            bottomParams.bottomMargin = bottom;
            addButton.setLayoutParams(bottomParams);
        }
    }

    /**
     * Shows the loading view and blocks the bottom container until hideProgress runs.
     */
    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        addButton.setEnabled(false);
    }
}
