/*
 * Lets the user change a child profile's name and avatar by sending partial Profile updates
 * through ChildSettingsViewModel and reacting to what comes back. onViewCreated loads the profile
 * from the profile store using the "extra.profile.id" argument, then wires up the name field, the
 * update button and the avatar button. A button press or keyboard action sets saveRequested and
 * sends a name-only update. An avatar choice, from the child picker or from an activity result,
 * sends the icon together with the name. The single responseObserver stores the returned profile,
 * refreshes the views and moves on to the age range screen once a save has been requested.
 */
package app.ui2;

import app.screens.OrientationFragment;
import app.resources.ResourceLookup;
import app.ui.DebouncedClickListener;
import app.viewmodels.ChildSettingsViewModel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class ChildNameSettingFragment extends OrientationFragment implements View.OnClickListener, AvatarPickerFragment2.AvatarSelectedListener {

    private View contentView;
    private View loadingView;
    private AppCompatImageButton profileImageButton;
    private Profile profile;
    private EditText nameField;
    private View updateButton;
    private TextView titleView;
    private Bundle arguments;
    private Toolbar toolbar;

    /**
     * Scoped to this fragment, so it outlives configuration changes; both save paths send their
     * updates through it.
     */
    private ChildSettingsViewModel viewModel;
    /**
     * Set by requestSave and read by the observer to decide whether a successful update moves on
     * to the age range screen. Avatar saves alone do not set it.
     */
    private boolean saveRequested;

    /**
     * Progress is hidden first, whatever the outcome. The three outcomes are checked in order
     * (success payload, server error, validation errors), so only the first non-null one is
     * handled.
     */
    private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {
            hideProgress();
            if (viewModelBaseResponse.response != null) {
                SingleProfileResponse response = (SingleProfileResponse) viewModelBaseResponse.response;
                if (response.getProfile() != null) {
                    profile = response.getProfile();
                    // Writing the server's copy back to the profile store keeps later lookups by
                    // id, such as the one in onViewCreated, in step with the update.
                    diManager.getProfileStore().saveProfile(profile);
                    updateViews();

                    if(saveRequested) {
                        Bundle args = new Bundle();
                        args.putLong(AgeRangeFragment.CURRENT_PROFILE_ID_KEY, profile.getId());
                        // The welcome-list flag is forwarded only when it was set, so the age
                        // range screen gets the same context this screen was opened with.
                        if(arguments.getBoolean("extra.from.welcome.list"))
                            args.putBoolean("extra.from.welcome.list", true);
                        getDashboardActivity().showAgeRangeFragment(args);
                    }
                }
            } else if (viewModelBaseResponse.errorResponse != null) {
                showErrorToast(viewModelBaseResponse.errorResponse.errorCode, viewModelBaseResponse.errorResponse.requestUrl);
            } else if (viewModelBaseResponse.validationErrors != null) {
                // Only the first validation error is shown, and only the "name" field is mapped;
                // errors for other fields change nothing on screen.
                if (viewModelBaseResponse.validationErrors.size() > 0) {
                    ValidationError error = viewModelBaseResponse.validationErrors.get(0);
                    switch (error.errorField) {
                        case "name":
                            // Hyphens become underscores before the string resource is looked up
                            // by name, so a code such as "x-y" is looked up as "x_y".
                            String errorCode = error.errorCode.replace('-', '_');
                            nameField.setError(ResourceLookup.getInstance().getStringByName(errorCode));
                            break;
                    }
                }
            }
        }
    };

    /**
     * Accepts an inserted chunk only when every character is an ASCII letter, digit or space.
     * Otherwise it returns "" and drops the whole chunk, so pasting "Ann!" inserts nothing, not
     * "Ann".
     */
    private InputFilter createNameFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive as an empty source. The regex needs at least one character, so
                // these must be let through before the match.
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z 0-9]+")) {
                    return source;
                }
                return "";
            }
        };
    }

    public static ChildNameSettingFragment newInstance(final Bundle args) {
        ChildNameSettingFragment f = new ChildNameSettingFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has set profile and the views, so the current name hint and
        // avatar are shown on first display.
        updateViews();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads control_width for the new configuration and applies it to the content
        // container.
        contentView.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because setupActionBar, onViewCreated and the observer all read flags and
        // ids from it.
        arguments = getArguments();

        viewModel = ViewModelProviders.of(this).get(ChildSettingsViewModel.class);
        // Observing with the fragment as lifecycle owner delivers responses only while the
        // fragment is active.
        viewModel.getResponses().observe(this, responseObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_name_setting, container, false);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int ime) {
        super.logWindowInsets(left, top, right, bottom, ime);
        // Pads the toolbar by the top inset so its contents sit below the top system area.
        if (toolbar != null)
            toolbar.setPadding(0, top, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item goes back through the dashboard activity; the call still falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            getDashboardActivity().goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open after the screen leaves the foreground.
        diManager.getKeyboardHelper().hide(nameField);
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar bar = super.setupActionBar(view, savedInstanceState);

        // When opened with the welcome-list flag, the up arrow is hidden.
        if (arguments.getBoolean("extra.from.welcome.list")) {
            bar.setDisplayHomeAsUpEnabled(false);
        }
        return bar;
    }

    @Override
    protected String getScreenTag() {
        return "Child Name Setting View";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.single_child_profile));
        // If no stored profile has this id, profile stays null and updateViews shows nothing.
        profile = diManager.getProfileStore().getProfile(arguments.getLong("extra.profile.id"));
        nameField = view.findViewById(R.id.text_name);
        // Filters apply in order: the character filter first, then a cap of 10 characters.
        nameField.setFilters(new InputFilter[]{createNameFilter(), new InputFilter.LengthFilter(10) });
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these keyboard actions saves; IME_NULL covers the Enter key. Returning
                // false leaves the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    requestSave();
                }
                return false;
            }
        });

        updateButton = view.findViewById(R.id.btn_update_name);
        updateButton.setOnClickListener(this);

        profileImageButton = view.findViewById(R.id.profile_img);
        // Debounced to ignore rapid repeat taps. It clears any name error and hides the keyboard,
        // then adds the avatar picker as a child fragment, which reports back through
        // onAvatarSelected.
        profileImageButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameField.setError(null);
                diManager.getKeyboardHelper().hide(nameField);
                getDashboardActivity().addChildFragment(
                        R.id.avatar_picker_container,
                        ChildNameSettingFragment.this, new AvatarPickerFragment2(),
                        AvatarPickerFragment2.class.getName());
            }
        }));
        loadingView = view.findViewById(R.id.loading);
        // Opens the keyboard on the name field as soon as the screen is built.
        diManager.getKeyboardHelper().show(nameField);

        contentView = view.findViewById(R.id.content);

    }

    @Override
    public void onAvatarSelected(String url) {
        saveProfileWithIcon(url);
    }

    @Override
    public boolean isSelectionMode() {
        // While the child back stack has an entry, such as the avatar picker, pops it and returns
        // true; otherwise the superclass decides.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return super.isSelectionMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with this request code and RESULT_OK are used; the chosen image URL is read
        // from the "extra.avatar" extra.
        if (requestCode == 1254 && resultCode == Activity.RESULT_OK) {
            String url = data.getStringExtra("extra.avatar");
            saveProfileWithIcon(url);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_update_name) {
            requestSave();
        }
    }

    /**
     * Marks the save as user-requested before sending it, so the observer navigates on after a
     * successful response.
     */
    private void requestSave() {
        saveRequested = true;
        saveName();
    }

    /**
     * Sends the id and new icon URL, plus a name taken from the typed text or, if the field is
     * empty, from its hint. For example, an empty field whose hint is "Sam" sends "Sam". A name
     * equal to the placeholder string is left out, so the placeholder is never sent as a name.
     */
    private void saveProfileWithIcon(String imageUrl) {
        showProgress();
        Profile p = new Profile();
        p.setId(profile.getId());
        p.setProfileIconUrl(imageUrl);
        String nameText = TextUtils.isEmpty(nameField.getText()) ? (String)nameField.getHint() :
                nameField.getText().toString();
        if(!nameText.equals(getString(R.string.child_name_placeholder))) {
            p.setName(nameText);
        }

        viewModel.updateProfile(p);
    }

    private void saveName() {
        // Validation runs first; an empty name shows an error and sends nothing.
        if (validateName()) {
            showProgress();
            Profile p = new Profile();
            p.setId(profile.getId());
            p.setName(nameField.getText().toString());
            viewModel.updateProfile(p);
        }
    }

    /**
     * Disabling the field and button blocks a second submission until the observer calls
     * hideProgress.
     */
    protected void showProgress() {
        nameField.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        updateButton.setEnabled(false);
    }

    @Override
    protected void hideProgress() {
        nameField.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        updateButton.setEnabled(true);
    }

    /**
     * The saved name is shown as a hint, not as text, so the field stays empty until the user
     * types a new name. An empty stored name leaves the existing hint unchanged.
     */
    private void updateViews() {
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getName())) {
                nameField.setHint(profile.getName());
            }
            diManager.getImageLoader().loadImage(profile.getProfileIconUrl(), profileImageButton, 0);
        }
    }

    private boolean validateName() {
        // A name is valid when it has at least one character; otherwise the field shows the
        // "empty" string as its error.
        if (nameField != null && nameField.getText().toString().length() > 0) {
            return true;
        } else {
            nameField.setError(getString(R.string.empty));
            return false;
        }
    }
}
