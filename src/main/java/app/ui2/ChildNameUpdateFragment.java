/*
 * Lets the user rename one stored profile. onCreate looks up the profile whose id arrives under
 * "extra.profile.id" and subscribes profileObserver to the view model's responses. onViewCreated
 * wires the filtered input, the submit button and the keyboard, and submitName sends a new Profile
 * that carries only the id and the cleaned name. showProgress and hideProgress bracket each
 * request by disabling and then re-enabling the controls. The observer stores a returned profile
 * and navigates back, or it shows a server or field error. onViewCreated must run before either
 * progress method, because those methods use views found there.
 */
package app.ui2;

import app.screens.OrientationFragment;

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
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.resources.ResourceLookup;
import app.viewmodels.ProfileBasedViewModel;

public class ChildNameUpdateFragment extends OrientationFragment implements View.OnClickListener {
    public EditText nameInput;
    private Toolbar toolbar;
    private View contentView;
    private View submitLoading;
    private View submitButton;
    private TextView titleView;
    private Profile profile;
    private ProfileBasedViewModel viewModel;

    /**
     * Each emission first calls hideProgress, so the controls come back whatever the outcome. The
     * branches are tested in the order response, errorResponse, validationErrors, so only the
     * first non-null one is acted on.
     */
    private Observer<ViewModelBaseResponse> profileObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            ChildNameUpdateFragment.this.hideProgress();

            if (response.response != null) {
                // The payload is cast to SingleProfileResponse, and any other type would throw
                // ClassCastException here. The returned profile replaces the local copy in the
                // store before goBack leaves the screen.
                final SingleProfileResponse res = (SingleProfileResponse) response.response;
                if (res.getProfile() != null) {
                    profile = res.getProfile();
                    diManager.getProfileStore().saveProfile(profile);
                    getDashboardActivity().goBack();
                }
            } else if (response.errorResponse != null) {
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            } else if (response.validationErrors != null && response.validationErrors.size() > 0) {
                // Only the first validation error is shown. Its code, with hyphens turned into
                // underscores, is looked up as a string resource name: a code "name-too-long"
                // becomes "name_too_long". Errors on fields other than "name" fall through the
                // switch and nothing is shown.
                final ValidationError currentError = response.validationErrors.get(0);
                switch (currentError.errorField) {
                    case "name":
                        nameInput.setError(ResourceLookup.getInstance().getStringByName(currentError.errorCode.replace('-', '_')));
                        break;
                }
            }
        }
    };

    /**
     * Returning source keeps the inserted chunk, and returning "" drops the whole chunk. Pasting
     * "Ann 2" is kept, but "Ann!" is rejected entirely, because the regex must match every
     * character of the chunk.
     */
    private InputFilter createNameFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source and must pass through, or nothing could be
                // erased.
                if (source.equals("")) { // for backspace
                    return source;
                }

                //allow only letters, digits and spaces
                if (source.toString().matches("[a-zA-Z 0-9]+")) {
                    return source;
                }
                return "";
            }
        };
    }

    /**
     * The bundle must carry "extra.profile.id", because onCreate reads it to find the profile.
     */
    public static ChildNameUpdateFragment newInstance(Bundle bundle) {
        ChildNameUpdateFragment orientationFragment = new ChildNameUpdateFragment();
        orientationFragment.setArguments(bundle);

        return orientationFragment;
    }

    private void submitName() {
        // Trimming and then collapsing whitespace turns "  Ann   Lee " into "Ann Lee" before it is
        // sent.
        final String enteredUsername = nameInput.getText().toString().trim();

        //entered username is not blank
        if (!enteredUsername.equals("")) {
            //replace extra spaces between words with single space
            String modifiedString = enteredUsername.replaceAll("\\s+", " ");
            showProgress();

            // The stored profile is not modified here; it changes only when the observer receives
            // the server's copy.
            final Profile temp = new Profile();
            temp.setId(profile.getId());
            temp.setName(modifiedString);

            viewModel.updateProfile(temp);
        } else {
            // Blank input never reaches the view model; the error is shown on the field instead.
            final String errorString = getResources().getString(R.string.new_user_name);
            nameInput.setError(errorString);
        }
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar is installed as the activity's support action bar before the base class
        // set-up runs.
        toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Change Name View";
    }

    @Override
    public void hideProgress() {
        submitLoading.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        nameInput.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_update_username) {
            submitName();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads control_width for the new configuration and writes it into the content view's
        // width.
        int width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
        ViewGroup.LayoutParams contentViewLayoutParams = contentView.getLayoutParams();
        contentViewLayoutParams.width = width;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        // -1 is the fallback when the argument is missing. The profile found here supplies the
        // hint in onViewCreated and the id in submitName.
        profile = diManager.getProfileStore().getProfile(bundle.getLong("extra.profile.id", -1L));

        // The view model is scoped to this fragment. Observing with the fragment as lifecycle
        // owner ties delivery to the fragment's lifecycle.
        viewModel = ViewModelProviders.of(this).get(ProfileBasedViewModel.class);
        viewModel.getResponses().observe(this, profileObserver);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_name_update, container, false);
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
    public void onPause() {
        super.onPause();

        // Pairs with the keyboard shown in onViewCreated, so the keyboard does not stay open after
        // the screen leaves.
        diManager.getKeyboardHelper().hide(nameInput);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.child_name_placeholder));

        nameInput = view.findViewById(R.id.text_user_name);
        // The character filter runs first, then LengthFilter caps the text at 10 characters.
        nameInput.setFilters(new InputFilter[]{createNameFilter(), new InputFilter.LengthFilter(10)});
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these five editor actions submits. Returning false lets the editor
                // continue its default handling.
                if ((actionId == EditorInfo.IME_ACTION_GO) ||
                        (actionId == EditorInfo.IME_ACTION_NEXT) ||
                        (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    submitName();
                }
                return false;
            }
        });
        // The current name is shown as a hint, not as text, so the field starts empty. Submitting
        // without typing therefore gives the blank-name error.
        if (!TextUtils.isEmpty(profile.getName())) {
            nameInput.setHint(profile.getName());
        }

        // This local variable shadows the field. Both lookups return the same view, and the field
        // copy is the one the progress methods toggle.
        final View submitButton = view.findViewById(R.id.btn_update_username);
        submitButton.setOnClickListener(this);

        submitLoading = view.findViewById(R.id.btn_submit_loading);
        this.submitButton = view.findViewById(R.id.btn_update_username);
        diManager.getKeyboardHelper().show(nameInput);

        contentView = view.findViewById(R.id.content);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int imeHeight) {
        super.logWindowInsets(left, top, right, bottom, imeHeight);
        if (toolbar != null) {
            // Pads the toolbar by the top inset so its content sits below the system bar.
            toolbar.setPadding(0, top, 0, 0);
        }
    }

    /**
     * Disables the button and the input while a request is pending, so no second submit starts
     * before hideProgress runs.
     */
    public void showProgress() {
        submitLoading.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);
        nameInput.setEnabled(false);
    }
}
