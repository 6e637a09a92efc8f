/*
 * Runs a screen for changing the user's name, showing the current display name as the field hint.
 * The input is trimmed and whitespace runs are collapsed before it goes to
 * AccountViewModel.fetchByEmail. The observer always hides progress first. It then treats a
 * response as a PersonResponse, saves the returned name and navigates back, or shows a toast for
 * an error response. Progress is toggled by swapping the submit button with a loading view, as in
 * the password screen.
 */
package app.ui2;

import app.prefs.AppPreferences;
import app.screens.OrientationFragment;
import app.viewmodels.AccountViewModel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class ChangeUsernameFragment extends OrientationFragment implements View.OnClickListener
{
    private AccountViewModel viewModel;
    private Toolbar toolbar;

    private View contentView;
    private TextView title;
    private EditText usernameField;
    private CircularProgressButton submitButton;
    /**
     * Shown in place of submitButton while the name request is running.
     */
    private View submitLoadingView;

    /**
     * For example, "  Jane \t  Q  Doe " trims to "Jane \t  Q  Doe", which the regex turns into
     * "Jane Q Doe". Tabs and newlines become single spaces too. Empty input shows the
     * new_user_name string as the error and keeps the controls enabled.
     */
    private void submitUserName() {
        String userName = usernameField.getText().toString().trim();
        if (!userName.equals(""))
        {
            // collapse any run of whitespace into a single space
            userName = userName.replaceAll("\\s+"," ");
            showProgress();
            viewModel.fetchByEmail(userName);
        }
        else {
            usernameField.setError(getResources().getString(R.string.new_user_name));
            hideProgress();
        }
    }

    /**
     * Hides the keyboard from the name field whenever the screen becomes invisible.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible)
            diManager.getKeyboardHelper().hide(usernameField);
    }


    /**
     * Same toolbar setup as the password screen, and the host must be an AppCompatActivity.
     */
    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDashboardActivity().goBack();
            }
        });
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Change Name View";
    }

    @Override
    public void hideProgress() {
        usernameField.setEnabled(true);
        submitButton.setIndeterminateProgressMode(false);
        submitButton.setProgress(0);
        submitButton.setVisibility(View.VISIBLE);
        submitLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_update_username)
            submitUserName();

    }

    /**
     * Reapplies control_width because the dimension may differ under the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        contentView.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.control_width);
    }

    /**
     * Progress is hidden first, so every response, success or error, re-enables the field. The
     * screen goes back only when a person is returned; otherwise it stays open for another
     * attempt.
     */
    private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>()
    {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse baseResponse)
        {
            hideProgress();
            if (baseResponse.response != null)
            {
                PersonResponse personResponse = (PersonResponse) baseResponse.response;
                if (personResponse.getPerson() != null)
                {
                    diManager.getPreferences().setProfileName(personResponse.getPerson().getName());
                    getDashboardActivity().goBack();
                }
            }
            else if (baseResponse.errorResponse != null) {
                // Errors appear as a toast rather than on the field, and no retry is offered.
                showErrorToast(baseResponse.errorResponse.errorCode, baseResponse.errorResponse.requestUrl);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View parentView = inflater.inflate(R.layout.fragment_user_name_update, container, false);
        return parentView;
    }

    /**
     * The view model is scoped to this fragment, with the fragment as the lifecycle owner of the
     * observation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        viewModel.getResponses().observe(this, responseObserver);
    }

    /**
     * Pads the toolbar by the second argument once setupActionBar has bound it, and skips the
     * padding while it is still null.
     */
    @Override
    protected void logWindowInsets(int width, int height, int height1, int height2, int height3)
    {
        super.logWindowInsets(width, height, height1, height2, height3);
        if (toolbar != null) {
            int topOffset = height;
            toolbar.setPadding(0, topOffset, 0, 0);
        }
    }

    /**
     * The hint shows the current display name from AppPreferences, so an empty field still shows
     * the value being replaced.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = view.findViewById(R.id.title);
        title.setText(getString(R.string.update_user_name));
        usernameField = view.findViewById(R.id.text_user_name);
        usernameField.setHint(AppPreferences.getInstance().getDisplayName());
        usernameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these actions, including IME_NULL for a hardware Enter key, submits the
                // name. Returning false leaves the editor's default handling in place.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL)
                {
                    submitUserName();
                    handled = false;
                }
                return handled;
            }
        });
        submitLoadingView = view.findViewById(R.id.btn_submit_loading);
        submitButton = view.findViewById(R.id.btn_update_username);
        submitButton.setOnClickListener(this);
        contentView = view.findViewById(R.id.content);
    }

    /**
     * Resets the button to progress 0 with indeterminate mode off, so it returns plain when
     * hideProgress shows it again.
     */
    public void showProgress() {
        usernameField.setEnabled(false);
        submitButton.setIndeterminateProgressMode(false);
        submitButton.setProgress(0);
        submitButton.setVisibility(View.GONE);
        submitLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any error on the name field so it is gone when the screen resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        usernameField.setError(null);
    }


}
