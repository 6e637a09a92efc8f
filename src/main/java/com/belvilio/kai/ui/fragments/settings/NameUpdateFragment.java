/*
 * Form for renaming a profile. The name field accepts only letters, digits and spaces, up to 10
 * characters. An IME action calls submit, which sends a name-only update request; a
 * SingleProfileResponse then pops the back stack and posts a ProfileStore carrying the returned
 * profile. The back button instead passes the cleaned name to KaiUserStatIntentService and
 * prepares the exit animation. setProfile must be called before submit or a state save; the
 * profile id is saved in instance state and looked up again in AppPreferences when the fragment is
 * recreated.
 */
package com.belvilio.kai.ui.fragments.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import app.account.ProgressFormFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.game.GameConvoScreen;

import java.util.ArrayList;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.ProfileStore;
import app.prefs.AppPreferences;
import app.resources.ResourceLookup;
import app.ui.DebouncedClickListener;

public class NameUpdateFragment extends ProgressFormFragment {

    /**
     * Profile being renamed, of which only the id is reused; it is null until setProfile or
     * restoration, and both submit and onSaveInstanceState dereference it.
     */
    private Profile profile;
    /**
     * Root view, kept so onPause can hide the keyboard from it.
     */
    private View inflatedView;

    @BindView(R.id.text_user_name)
    public EditText txtUserName;

    @BindView(R.id.title)
    public TextView txtTitle;

    @BindView(R.id.back)
    public AppCompatImageButton back;

    /**
     * Returning source accepts the inserted text and returning "" rejects all of it. An empty
     * source, as on deletion, is accepted. A pasted "Al!" fails the pattern on "!" and so inserts
     * nothing.
     */
    private InputFilter createNameFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.equals("")){ // for backspace
                    return source;
                }
                // "+" needs at least one character, and the whole inserted chunk must match.
                if(source.toString().matches("[a-zA-Z 0-9]+")){
                    return source;
                }
                return "";
            }
        };
    }

    @Override
    public void submit() {
        // Trims the text, then collapses each run of whitespace to one space: "  Ann   Lee "
        // becomes "Ann Lee".
        String userName = txtUserName.getText().toString().trim();
        if(!userName.equals("")) {
            String childName = userName.replaceAll("\\s+", " ");
            showProgress();

            // Sends a new Profile with only the id and the new name set, rather than the stored
            // object.
            Profile profile = new Profile();
            profile.setId(this.profile.getId());
            profile.setName(childName);
            executeTask(new KaiRequestFactory().updateProfileNameAndIcon(profile));
        } else {
            // Empty input shows an error on the field and sends no request.
            txtUserName.setError(getResources().getString(R.string.new_user_name));
            hideProgress();
        }
    }

    /**
     * Cleans the name the same way as submit but hands it to the stats intent service with no
     * progress shown; empty input does nothing, and getParentFragment() must be non-null.
     */
    private void submitNameFromInput() {
        String name = txtUserName.getText().toString().trim();
        if(!name.equals("")) {
            String childName = name.replaceAll("\\s+", " ");
            Profile profile = new Profile();
            profile.setId(this.profile.getId());
            profile.setName(childName);

            KaiUserStatIntentService.startProfileNameAndIcon(getParentFragment().getActivity(), profile);
        }
    }


    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public String getScreenTag() {
        return "Change Name View";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the profile is looked up by the id that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflatedView = inflater.inflate(R.layout.fragment_child_name_update, container, false);
        ButterKnife.bind(this, inflatedView);
        return inflatedView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any field error and hides the keyboard whenever the screen pauses.
        txtUserName.setError(null);
        SoftKeyboardManager.getInstance().hide(inflatedView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("blah", true);
        // The profile must be non-null here; it is also passed to AppPreferences.noteProfile
        // before the id-based lookups in onCreate and onViewCreated.
        outState.putLong("profile_id", profile.getId());
        AppPreferences.getInstance().noteProfile(profile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccessfulResponse(Object r) {
        hideProgress();
        if(r instanceof SingleProfileResponse) {
            handleProfileResponse((SingleProfileResponse) r);
        }
    }

    private void handleProfileResponse(SingleProfileResponse response) {
        // The screen is popped first, then the returned profile is posted on the UI thread to bus
        // subscribers.
        NavigationWrapper.getInstance().popBackStack();
        ProfileStore store = new ProfileStore();
        store.setProfile(response.getProfile());
        BusProvider.getInstance().postToUIThread(store);
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> errors) {
        hideProgress();
        if(errors != null) {
            for (ValidationError error : errors) {
                switch (error.errorField) {
                    case "name":
                        String errorCode = error.errorCode.replace('-', '_');
                        String translation = ResourceLookup.getInstance().getStringByName(errorCode);
                        txtUserName.setError(translation);
                        break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shouldCaneclRequestOnPause(false);
        setParentalScreen(true);
        setChild(true);
        initTitleBar(view);
        setTitle(getResources().getString(R.string.child_name_placeholder));

        // The current name is a hint, not text, so the field starts empty and an untouched submit
        // hits the empty-name error.
        if(profile != null && profile.getName() != null && !profile.getName().equals("")) {
            txtUserName.setHint(profile.getName());
        }
        // Filters run in order: the character filter first, then the 10-character cap.
        txtUserName.setFilters(new InputFilter[] {createNameFilter(), new InputFilter.LengthFilter(10)});

        txtUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key on hardware keyboards; returning false lets
                // default editor handling continue after submit.
                if(actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardManager.getInstance().hide(view);
                    submit();
                }
                return false;
            }
        });

        bindSubmitButton(view, R.id.btn_update_username);

        // Besides restoring the profile, marks it as the current profile in AppPreferences.
        if(savedInstanceState != null) {
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
            AppPreferences.getInstance().setCurrentProfile(profile);
        }
    }

    @Override
    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    @Override
    public void initTitleBar(View view) {
        if (back != null) {
            back.setOnClickListener(new DebouncedClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitNameFromInput();
                            GameConvoScreen.getInstance().showAnimationOverlay();
                            view.setClickable(false);
                            getAnimationViewModel().prepareExitAnimation();
                        }
                    }
            ));
        }
    }
}
