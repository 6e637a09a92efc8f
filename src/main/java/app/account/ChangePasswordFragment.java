/*
 * Lets a signed-in user set a new password. submit checks the field locally, shows the inherited
 * progress state and passes a change-password request to executeTask. The result comes back
 * through onSuccessfulResponse or onValidationError. onViewCreated must run first, because it
 * looks up the password field, creates the request factory and binds the submit button that every
 * later callback relies on. Only an ok response leaves the screen, by popping the back stack.
 */
package app.account;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.ChangePasswordResponse;

import java.util.ArrayList;

public class ChangePasswordFragment extends ProgressFormFragment {
    private EditText passwordField;
    private KaiRequestFactory authService;
    private View contentView;
    private final int minPasswordLength = 4;

    @Override
    public void submit() {
        // Both checks use the trimmed text, so "   " is reported as empty and " abc " (three
        // characters once trimmed) fails the four-character minimum. The first rule that fails
        // returns before any progress state or request.
        if (passwordField.getText().toString().trim().equals("")) {
            passwordField.setError(getString(R.string.empty));
            return;
        } else if (passwordField.getText().toString().trim().length() < minPasswordLength) {
            passwordField.setError(getString(R.string.password_validation));
            return;
        }
        showProgress();
        // The untrimmed text is what gets sent, so spaces around a password that passed the
        // trimmed check stay in the request.
        executeTask(authService.changePassword(passwordField.getText().toString()));
    }

    private void handleChangeResponse(ChangePasswordResponse response) {
        hideProgress();
        // A response that is not ok only hides the progress, so the user stays on this screen and
        // can try again.
        if (response.isOk()) {
            NavigationWrapper.getInstance().popBackStack();
        }
    }

    @Override
    public String getScreenTag() {
        return "Change Password View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_password, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any validation error on the field when the screen pauses, so a resumed screen
        // starts without a stale message.
        passwordField.setError(null);
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        if (response != null) {
            if (response instanceof ChangePasswordResponse) {
                handleChangeResponse((ChangePasswordResponse) response);
            }
        }
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> errors) {
        hideProgress();
        if (errors != null) {
            for (ValidationError error : errors) {
                // Every error is written to the one field, so only the last code stays visible. It
                // is shown as the raw error code, not looked up as a string resource.
                passwordField.setError(error.errorCode);
            }
        }
    }

    @Override
    public void onViewCreated(final View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        setParentalScreen(true);
        setChild(true);
        initTitleBar(root);
        setTitle(getString(R.string.change_password));
        contentView = root.findViewById(R.id.content);
        passwordField = root.findViewById(R.id.text_password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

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
                // Returning false lets the editor's own handling of the action continue after
                // submit.
                return false;
            }
        });
        this.authService = new KaiRequestFactory();
        // Must follow the field lookup. It stores the root, content and loading views that
        // showProgress, hideProgress and the width adjustment on the next line depend on.
        bindSubmitButton(root, R.id.btn_verify);
        adjustLayoutForOrientation();
    }
}
