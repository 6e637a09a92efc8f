/*
 * Signs a user in with email and password and links to the sign-up and recovery screens. submit
 * locks the form, shows progress and sends a login request. A ReferenceResponse is fetched again
 * after a delay while its uri contains "delivery-status", and otherwise opens a filtered picker.
 * Validation errors go to the matching field or to a dialog. The sign-up and forgot-password links
 * pass this fragment to the navigation wrapper, and both completion callbacks it implements pop
 * the back stack. onViewCreated must run before anything else here, since it sets every view field
 * and the request factory.
 */
package app.account;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.resources.ResourceLookup;
import app.ui.DebouncedClickListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameConvoScreen;

import java.util.ArrayList;

public class LoginFragment extends ProgressFormFragment implements SignUpFragment.SignUpListener, ForgotPasswordFragment.OnRecoverListener {
    private EditText emailField;
    private EditText passwordField;
    private TextView signupButton;
    private TextView forgetButton;
    private KaiRequestFactory authService;
    private View contentView;

    public interface LoginCallback {
    }

    /**
     * The back button is hidden only when this is not a child screen. Its listener is attached
     * either way, so the button works if it is shown later.
     */
    public void setupBackButton(final View root) {
        if (!isChild()) {
            root.findViewById(R.id.back).setVisibility(View.GONE);
        }
        root.findViewById(R.id.back).setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardManager.getInstance().hide(root);
                getAnimationViewModel().prepareExitAnimation();
            }
        }));
    }

    /**
     * Shows the view only on a top-level screen, which is the reverse of the back-button rule
     * above.
     */
    private void setVisibilityByChild(View view) {
        if (isChild()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onSignUpComplete() {
        NavigationWrapper.getInstance().popBackStack();
    }

    @Override
    public void submit() {
        showProgress();
        disableButtons();
        // Both fields are sent exactly as typed; nothing is checked here.
        executeTask(authService.accountLogin(emailField.getText().toString(), passwordField.getText().toString()));
    }

    public void handleReferenceResponse(final ReferenceResponse response) {
        // A reply without a ref leaves the progress view showing and the form locked.
        if (response.ref != null) {
            // Delivery still pending: poll the reference again after the given period
            if (response.ref.uri.contains("delivery-status")) {
                // With a period of 2 the next fetch is posted 2000 ms later on the calling
                // thread's looper. This repeats for as long as the returned uri keeps
                // "delivery-status".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executeTask(authService.fetchReference(response.ref.uri));
                    }
                }, response.ref.period * 1000);
            } else {
                hideProgress();
                enableButtons();
                NavigationWrapper.getInstance().showFilteredPicker(response.ref.uri, null, null, true);
            }
        }
    }

    @Override
    public String getScreenTag() {
        return "Login View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onErrorResponse(ErrorResponse response) {
        enableButtons();
        super.onErrorResponse(response);
    }

    @Override
    public void onRecoverSuccess() {
        NavigationWrapper.getInstance().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from sign-up or recovery also
        // stops the talking.
        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        if (response != null) {
            if (response instanceof ReferenceResponse) {
                handleReferenceResponse((ReferenceResponse) response);
            }
        }
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> errors) {
        hideProgress();
        enableButtons();
        if (errors != null) {
            for (ValidationError error : errors) {
                // errorField must not be null, because a switch on a null String throws
                // NullPointerException. A "username" error is shown on the email field.
                switch (error.errorField) {
                    case "username":
                        emailField.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
                        break;
                    case "password":
                        passwordField.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
                        break;
                    // Each error for any other field opens its own dialog that cannot be
                    // cancelled, so three such errors stack three dialogs.
                    default:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.login_failed)
                                .setMessage(ResourceLookup.getInstance().getStringByName(error.errorCode))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    // An empty handler is enough, because the positive button
                                    // dismisses the dialog by itself.
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(final View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        contentView = root.findViewById(R.id.content);
        initTitleBar(root);
        setTitle(getString(R.string.login));
        // Keeps the login request running when the screen pauses. The base onViewCreated already
        // sets the same value.
        shouldCaneclRequestOnPause(false);
        this.emailField = root.findViewById(R.id.text_email);
        this.passwordField = root.findViewById(R.id.text_password);
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardManager.getInstance().hide(root);
                    submit();
                }
                return false;
            }
        });
        this.authService = new KaiRequestFactory();
        // Must run before disableButtons or enableButtons are used, because those touch the views
        // this stores.
        bindSubmitButton(root, R.id.btn_login);
        setupBackButton(root);
        this.signupButton = root.findViewById(R.id.btn_signup);
        this.signupButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationWrapper.getInstance().showOptionList(LoginFragment.this);
            }
        }));
        this.forgetButton = root.findViewById(R.id.btn_forget);
        this.forgetButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationWrapper.getInstance().showForgotPassword(LoginFragment.this);
            }
        }));
        TextView page_forbidden = root.findViewById(R.id.tv_page_forbidden);
        setVisibilityByChild(page_forbidden);
        // Runs last, so the width rule can use the content view that bindSubmitButton has stored.
        adjustLayoutForOrientation();
    }

    @Override
    public void disableButtons() {
        super.disableButtons();
        emailField.setFocusable(false);
        passwordField.setFocusable(false);
        // The sign-up and forgot links are locked together with the submit button, so neither
        // screen can open while a login request is running.
        signupButton.setClickable(false);
        forgetButton.setClickable(false);
    }

    @Override
    public void enableButtons() {
        super.enableButtons();
        // Each field also needs focusableInTouchMode restored, because setFocusable(false) cleared
        // it.
        emailField.setFocusable(true);
        emailField.setFocusableInTouchMode(true);
        passwordField.setFocusable(true);
        passwordField.setFocusableInTouchMode(true);
        signupButton.setClickable(true);
        forgetButton.setClickable(true);
    }
}
