/*
 * Logs the user in: it sends the email and password through MediaViewModel.loadPairedItems and
 * handles every reply in one observer. A successful reply carries a reference URI. If that URI
 * contains "delivery-status", the observer waits ref.period seconds and calls loadItem on it, and
 * the reply comes back to the same observer, so polling repeats while progress stays shown. Any
 * other URI ends progress and opens email verification with that URI and the trimmed email. Errors
 * and validation errors also end progress and show a toast, a field error or a dialog.
 */
package app.ui2;

import app.screens.OrientationFragment;
import app.resources.ResourceLookup;
import app.viewmodels.MediaViewModel;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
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

import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class LoginFragment extends OrientationFragment implements View.OnClickListener {

    private EditText emailField;
    private EditText passwordField;
    private View loginButton;
    private View forgetButton;
    private View signupButton;
    private View submitLoadingView;
    private TextView titleView;
    private Toolbar toolbar;
    private View contentView;

    private MediaViewModel viewModel;

    /**
     * Progress is hidden on every branch except the polling one, which keeps the spinner up while
     * the next status call is pending.
     */
    private Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable final ViewModelBaseResponse viewModelBaseResponse) {

            if (viewModelBaseResponse.response != null) {
                final ReferenceResponse referenceResponse = (ReferenceResponse) viewModelBaseResponse.response;
                if (referenceResponse.ref != null) {
                    // The period is in seconds and is turned into milliseconds for the delay, so a
                    // period of 5 schedules the next loadItem after 5000 ms.
                    if (referenceResponse.ref.uri.contains("delivery-status")) {
                        // Wait for some time before triggering the next call
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewModel.loadItem(referenceResponse.ref.uri);
                            }
                        }, referenceResponse.ref.period * 1000);
                    } else {
                        hideProgress();
                        Bundle args = new Bundle();
                        // Marks the verify screen as reached from login and passes the URI
                        // returned by the server.
                        args.putBoolean("from_login", true);
                        args.putString("server_uri", referenceResponse.ref.uri);
                        args.putString("extra_email_address",
                                emailField.getText().toString().trim());
                        getDashboardActivity().showVerifyEmailFragment(args, true);
                    }
                }
            } else if (viewModelBaseResponse.errorResponse != null) {
                hideProgress();
                showErrorToast(viewModelBaseResponse.errorResponse.errorCode, viewModelBaseResponse.errorResponse.requestUrl);
            } else if (viewModelBaseResponse.validationErrors != null) {
                hideProgress();
                if (viewModelBaseResponse.validationErrors.size() > 0) {
                    ValidationError error = viewModelBaseResponse.validationErrors.get(0);
                    // Only the first validation error is shown. Username and password errors go on
                    // their fields, and any other field opens a non-cancelable dialog whose OK
                    // button just closes it.
                    switch (error.errorField) {
                        case "username":
                            // The error code is used as-is as a string resource name.
                            emailField.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
                            break;
                        case "password":
                            passwordField.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
                            break;
                        default:
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            dialogBuilder.setTitle(R.string.login_failed)
                                    .setMessage(ResourceLookup.getInstance().getStringByName(error.errorCode))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok,
                                            (dialog, id) -> {});
                            AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                            break;
                    }
                }
            }
        }
    };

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
        disableSecurity();

        viewModel = ViewModelProviders.of(this).get(MediaViewModel.class);
        // Observing with the fragment as lifecycle owner delivers responses only while the
        // fragment is active.
        viewModel.getResponses().observe(this, responseObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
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
        // Hides the keyboard before the superclass pause work runs.
        diManager.getKeyboardHelper().hide(passwordField);
        super.onPause();
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar becomes the support action bar before the superclass configures and returns
        // the ActionBar.
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Login View";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.login));
        emailField = view.findViewById(R.id.text_email);
        passwordField = view.findViewById(R.id.text_password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the password field submits on a keyboard action; IME_NULL covers the Enter
                // key. Returning false leaves the default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    submitLogin();
                }
                return false;
            }
        });
        submitLoadingView = view.findViewById(R.id.btn_submit_loading);
        loginButton = view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        forgetButton = view.findViewById(R.id.btn_forget);
        forgetButton.setOnClickListener(this);

        signupButton = view.findViewById(R.id.btn_signup);
        signupButton.setOnClickListener(this);
        contentView = view.findViewById(R.id.content);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id; forgot-password and sign-up navigate straight away without
        // touching the view model.
        if (view.getId() == R.id.btn_login) {
            submitLogin();
        } else if (view.getId() == R.id.btn_forget) {
            getDashboardActivity().showForgotPasswordFragment();
        } else if (view.getId() == R.id.btn_signup) {
            getDashboardActivity().showSignUpFragment();
        }
    }

    /**
     * No local validation is done: both fields are sent as typed, and the result arrives later
     * through responseObserver.
     */
    private void submitLogin() {
        showProgress();
        viewModel.loadPairedItems(emailField.getText().toString(), passwordField.getText().toString());
    }

    /**
     * The buttons and password field are disabled, and the login button is made invisible rather
     * than gone, so the loading view takes its place without shifting the layout.
     */
    protected void showProgress() {
        loginButton.setEnabled(false);
        forgetButton.setEnabled(false);
        signupButton.setEnabled(false);
        passwordField.setEnabled(false);
        loginButton.setVisibility(View.INVISIBLE);
        submitLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideProgress() {
        loginButton.setEnabled(true);
        forgetButton.setEnabled(true);
        signupButton.setEnabled(true);
        passwordField.setEnabled(true);
        loginButton.setVisibility(View.VISIBLE);
        submitLoadingView.setVisibility(View.INVISIBLE);
    }
}
