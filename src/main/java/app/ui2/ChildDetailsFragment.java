/*
 * Shows one child profile's details screen: name, avatar, a grid of four setting tiles, and reset
 * and delete actions. onCreate loads the profile from stored preferences using the id in the
 * fragment arguments, and it is loaded and bound again each time the fragment becomes visible.
 * Each user action either navigates through the dashboard activity with a Bundle carrying the
 * profile id, or sends a ProfileUpdateViewModel request. For requests, showProgress disables the
 * reset and delete buttons until the single observer receives the reply, calls hideProgress and
 * stores or rebinds the result. The grid uses 2 columns in portrait and 4 in landscape.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.profiles.ProfileDetails;
import com.belvilio.kai.corella.responses.DeleteAccountResponse;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.util.ArrayList;

import app.ui.adapters.ChildDetailsAdapter;
import app.viewmodels.ProfileUpdateViewModel;

/**
 * Serves as the click listener for its own views, the avatar-chosen callback for
 * AvatarPickerFragment2 and the tile-click callback for ChildDetailsAdapter, so all three kinds of
 * input end in methods of this class.
 */
public class ChildDetailsFragment extends OrientationFragment implements View.OnClickListener,
        AvatarPickerFragment2.AvatarSelectedListener, ChildDetailsAdapter.ChildSelectListener {
    private Toolbar toolbar;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private View loadingView;
    private ChildDetailsAdapter adapter;
    /**
     * The profile on screen. It is replaced in onCreate, on becoming visible and when a
     * SingleProfileResponse arrives. Clicks, dialog actions and onVisibilityChanged call getId on
     * it, so it must be non-null before any of them runs.
     */
    private Profile profile;
    private TextView titleView;
    private TextView nameView;
    private AppCompatImageButton profileImage;
    private ProfileUpdateViewModel viewModel;
    private View profileImageContainer;
    private View deleteButton;
    private View resetButton;
    private View resetButtonContainer;
    /**
     * Holds whichever dialog was shown last, either the confirm dialog or the "sorry" notice, so
     * onVisibilityChanged can dismiss it when the screen is hidden.
     */
    private AlertDialog confirmDialog;
    /**
     * One observer handles every reply from the ViewModel. It calls hideProgress before anything
     * else, so the buttons are enabled again after success and after error alike. It then branches
     * on the runtime type of the payload: a PersonResponse stores email and name, a
     * SingleProfileResponse saves and rebinds the profile, and a DeleteAccountResponse leaves the
     * screen.
     */
    private Observer<ViewModelBaseResponse> observer = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            // A payload takes priority; errorResponse is read only when response.response is null.
            if (null != response.response) {
                if (response.response instanceof PersonResponse) {
                    PersonResponse personResponse = (PersonResponse) response.response;
                    diManager.getPreferences().setPersonEmail(personResponse.getPerson().getEmail());
                    diManager.getPreferences().setProfileName(personResponse.getPerson().getName());
                } else if (response.response instanceof SingleProfileResponse) {
                    SingleProfileResponse profileResponse = (SingleProfileResponse) response.response;
                    // The profile is saved to preferences before rebinding, so the copy that
                    // onVisibilityChanged later reloads by id matches what is on screen.
                    diManager.getPreferences().saveProfile(profileResponse.getProfile());
                    profile = profileResponse.getProfile();
                    bindProfile();
                } else if (response.response instanceof DeleteAccountResponse){
                    DeleteAccountResponse deleteAccountResponse = (DeleteAccountResponse) response.response;
                    // After deletion the screen is left through goBack with no rebind, because the
                    // profile it showed no longer applies.
                    getDashboardActivity().goBack();
                }
            } else if (null != response.errorResponse) {
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            }
        }
    };

    /**
     * The args must carry a long under "extra.profile.id", because onCreate reads the profile id
     * from that key.
     */
    public static ChildDetailsFragment newInstance(Bundle args) {
        ChildDetailsFragment childDetailsFragment = new ChildDetailsFragment();
        childDetailsFragment.setArguments(args);
        return childDetailsFragment;
    }

    /**
     * Builds the four grid tiles. Their ids 0 to 3 follow the list order, and onChildClick
     * branches on positions 0 to 3 in the same order (timer, age, blocked content, activity log).
     * Reordering or inserting a tile here must be mirrored there.
     */
    private ArrayList<ProfileDetails> buildProfileDetails() {
        ArrayList<ProfileDetails> details = new ArrayList<>();
        details.add(new ProfileDetails(0, getString(R.string.timer_title), R.drawable.ic_icon_child_timer));
        details.add(new ProfileDetails(1, getString(R.string.select_age), R.drawable.ic_icon_child_age));
        details.add(new ProfileDetails(2, getString(R.string.blocked_title), R.drawable.ic_icon_blocked_content));
        details.add(new ProfileDetails(3, getString(R.string.title_activities), R.drawable.ic_icon_child_log));
        return details;
    }

    /**
     * The action value picks the request sent on OK: 0 reloads the profile by id, which is the
     * reset path, and 1 deletes it. Only those two values send anything. The dialog cannot be
     * cancelled, so it closes only through its buttons.
     */
    private void showConfirmDialog(String message, String title, final int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Progress is shown just before the request, so the observer's
                        // hideProgress undoes it when the reply arrives.
                        showProgress();
                        if (action == 0) {
                            viewModel.loadProfileById(profile.getId());
                        } else if (action == 1){
                            viewModel.deleteProfile(profile.getId());
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Sends a partial Profile with only the id and icon URL set, rather than the full current
     * profile. The observer handles the reply.
     */
    private void updateProfileIcon(String url) {
        showProgress();
        Profile updatedProfile = new Profile();
        updatedProfile.setId(profile.getId());
        updatedProfile.setProfileIconUrl(url);
        viewModel.updateProfile(updatedProfile);
    }

    /**
     * Does nothing while the profile is null. TextUtils.isEmpty is true for both null and "", so
     * either kind of name shows the placeholder text.
     */
    private void bindProfile() {
        if (null != profile) {
            if (TextUtils.isEmpty(profile.getName())) {
                nameView.setText(R.string.child_name_placeholder);
            } else {
                nameView.setText(profile.getName());
            }
            diManager.getImageLoader().loadImage(profile.getProfileIconUrl(), profileImage, 0);
        }
    }

    @Override
    public void onAvatarSelected(String url) {
        updateProfileIcon(url);
    }

    /**
     * When the screen is hidden, any dialog still showing is dismissed so it cannot act on a
     * screen the user has left. When the screen is shown, the profile is reloaded from preferences
     * by its current id, which picks up changes saved there while this screen was hidden.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            if (null != confirmDialog && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        } else {
            profile = diManager.getPreferences().getProfileById(profile.getId());
            bindProfile();
        }
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar is installed as the support action bar before the base class sets the bar
        // up, so super works on this toolbar.
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    /**
     * Each target screen receives the profile id under its own key. The age-range screen also gets
     * "extra.from.details" set to true. Positions outside 0 to 3 are ignored.
     */
    @Override
    public void onChildClick(int position) {
        if (position == 0) {
            Bundle args = new Bundle();
            args.putLong(TimerSettingsFragment.EXTRA_PROFILE_ID, profile.getId());
            getDashboardActivity().showTimerSettingsFragment(args);
        } else if (position == 1) {
            Bundle args = new Bundle();
            args.putBoolean("extra.from.details", true);
            args.putLong(AgeRangeFragment.CURRENT_PROFILE_ID_KEY, profile.getId());
            getDashboardActivity().showAgeRangeFragment(args);
        } else if (position == 2) {
            Bundle arg = new Bundle();
            arg.putLong("extra.profile.id", profile.getId());
            getDashboardActivity().showBlockedContentScreen(arg);
        } else if (position == 3) {
            Bundle args = new Bundle();
            args.putLong("extra.profile.id", profile.getId());
            getDashboardActivity().showActivityLogFragment(args);
        }
    }

    @Override
    protected String getScreenTag() {
        return "Child Details View";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
        resetButton.setEnabled(true);
        deleteButton.setEnabled(true);
    }

    /**
     * Reset always asks for confirmation with action 0. Delete asks with action 1, unless the
     * profile is the active one, in which case a notice is shown and no request is sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_search_history) {
            showConfirmDialog(getString(R.string.reset_search_warning), getString(R.string.reset_account), 0);
        } else if (v.getId() == R.id.delete_profile) {
            // Comparing longValue() compares the numbers. Using == on two Long objects would
            // compare references, which match only for the small cached range, so for example two
            // ids of 1000 would not be equal.
            if (profile.getId().longValue() == diManager.getPreferences().getActiveProfile().getId().longValue()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.default_profile_del_warning));
                builder.setTitle(getString(R.string.sorry));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                confirmDialog = builder.create();
                confirmDialog.show();
            } else {
                showConfirmDialog(getResources().getString(R.string.delete_child_profile_warning), getResources().getString(R.string.delete_profile), 1);
            }
        } else if (v.getId() == R.id.profile_img) {
            // Adds the avatar picker as a child fragment into avatar_picker_container with this
            // fragment as parent. A chosen avatar reaches onAvatarSelected, because this class
            // implements AvatarSelectedListener.
            getDashboardActivity().addChildFragment(R.id.avatar_picker_container, this
                    , new AvatarPickerFragment2(), AvatarPickerFragment2.class.getName());
        } else if (v.getId() == R.id.tv_profile_name) {
            Bundle args = new Bundle();
            args.putLong("extra.profile.id", profile.getId());
            getDashboardActivity().showChildNameUpdateFragment(args);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int configOrientation = newConfig.orientation;
        if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(2);
        } else if(configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(4);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. If the key is absent, Bundle.getLong returns 0, and
        // that id is looked up instead.
        profile = diManager.getPreferences().getProfileById(getArguments().getLong("extra.profile.id"));
        // The ViewModel is scoped to this fragment. The observer is tied to the fragment's
        // lifecycle, not the view's, so it is registered once per fragment instance.
        viewModel = ViewModelProviders.of(this).get(ProfileUpdateViewModel.class);
        viewModel.getResponses().observe(this, observer);
        // The manager starts with 1 column and then gets 4 or 2 from the current orientation. Any
        // other orientation value keeps 1.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(4);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(2);
        }
        // Layout manager and adapter are created once here. onViewCreated attaches the same
        // instances to each new RecyclerView, so the tiles survive view recreation.
        adapter = new ChildDetailsAdapter(buildProfileDetails(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_child_details, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().goBack();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.profile_details);
        nameView = view.findViewById(R.id.tv_profile_name);
        profileImage = view.findViewById(R.id.profile_img);
        profileImage.setOnClickListener(this);
        profileImageContainer = view.findViewById(R.id.profile_img_container);
        resetButtonContainer = view.findViewById(R.id.reset_button_container);
        resetButton = view.findViewById(R.id.reset_search_history);
        resetButton.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.delete_profile);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.tv_profile_name).setOnClickListener(this);
        loadingView = view.findViewById(R.id.loading);
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int bottomForKeyboard) {
        super.logWindowInsets(left, top, right, bottom, bottomForKeyboard);
        if (null != profileImageContainer) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) profileImageContainer.getLayoutParams();
            params.topMargin = top + (int) (getResources().getDimension(R.dimen.main_menu_button_container_margin));
            profileImageContainer.setLayoutParams(params);
        }
        if (null != toolbar) {
            toolbar.setPadding(0, top, 0, 0);
        }
        if (null != resetButtonContainer) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resetButtonContainer.getLayoutParams();
            params.bottomMargin = bottom + (int) (getResources().getDimension(R.dimen.main_menu_button_container_margin)) ;
            resetButtonContainer.setLayoutParams(params);
        }
    }

    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        resetButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    @Override
    public boolean isSelectionMode() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return super.isSelectionMode();
        }
    }
}
