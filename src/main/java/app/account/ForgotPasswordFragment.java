/*
 * Starts password recovery for an email address. submit shows progress, locks the input and sends
 * a recovery request. A RecoveryResponse opens a selection dialog directly. A ReferenceResponse is
 * fetched again after a delay while its uri contains "delivery-status", and otherwise opens the
 * same dialog. The dialog gets this fragment as its VerifyEmailCallback, and a successful
 * verification pops this screen and notifies the listener given to setRecoverListener. Error and
 * validation callbacks unlock the input so the user can retry.
 */
package app.account;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.resources.ResourceLookup;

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
import com.belvilio.android.framework.servicewrappers.models.RecoveryResponse;
import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;

import java.util.ArrayList;

public class ForgotPasswordFragment extends ProgressFormFragment implements VerifyEmailFragment.VerifyEmailCallback {
    private EditText emailField;
    private KaiRequestFactory authService;
    private OnRecoverListener recoverListener;
    private View rootView;

    @Override
    public void submit() {
        // The address is not checked here; problems with it come back through onValidationError.
        showProgress();
        disableButtons();
        executeTask(authService.recoverPassword(emailField.getText().toString()));
    }

    private void handleReferenceResponse(final ReferenceResponse response) {
        // A reply without a ref does nothing, so the progress view and the locked input stay as
        // they were.
        if (response.ref != null) {
            // Delivery still pending: poll the reference again after the given period
            if (response.ref.uri.contains("delivery-status")) {
                // The Handler posts on the calling thread's looper. With a period of 3 the next
                // fetch runs 3000 ms later, and each further pending reply schedules another
                // round.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executeTask(authService.fetchReference(response.ref.uri));
                    }
                }, response.ref.period * 1000);
            } else {
                hideProgress();
                enableButtons();
                NavigationWrapper.getInstance().showSelectionDialog(response.ref.uri, this, false);
                // Unlike the direct recovery path, this branch also calls onPauseToBackStack and
                // releases the timer block requested in onViewCreated.
                onPauseToBackStack();
                shouldBlockTimer(false);
            }
        }
    }

    private void setupEditorAction() {
        this.emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardManager.getInstance().hide(rootView);
                    submit();
                }
                return false;
            }
        });
    }

    private void handleRecoveryResponse(RecoveryResponse response) {
        hideProgress();
        enableButtons();
        // Opens the dialog at once, with no polling, and with this fragment as the callback, as in
        // the reference path.
        NavigationWrapper.getInstance().showSelectionDialog(response.ref.uri, this, false);
    }

    public void setRecoverListener(OnRecoverListener listener) {
        this.recoverListener = listener;
    }

    @Override
    public String getScreenTag() {
        return "Forgot Password View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forget_password_mail, container, false);
        return rootView;
    }

    @Override
    public void onErrorResponse(ErrorResponse response) {
        enableButtons();
        super.onErrorResponse(response);
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        if (response != null) {
            if (response instanceof RecoveryResponse) {
                handleRecoveryResponse((RecoveryResponse) response);
            } else if (response instanceof ReferenceResponse) {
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
                // The error code is looked up as a string resource name. Every error overwrites
                // the one before, so only the final message stays on the field.
                emailField.setError(ResourceLookup.getInstance().getStringByName(error.errorCode));
            }
        }
    }

    @Override
    public void onVerificationSuccess() {
        // This screen is popped before the listener runs. When the listener is LoginFragment, its
        // onRecoverSuccess pops the back stack once more.
        NavigationWrapper.getInstance().popBackStack();
        if (recoverListener != null) {
            recoverListener.onRecoverSuccess();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setChild(true);
        // Uses the rootView saved in onCreateView, which is the same inflated layout that arrives
        // here as view.
        initTitleBar(rootView);
        setTitle(getString(R.string.forgot_password));
        // Must run before setupEditorAction, because this class's override is where emailField
        // gets looked up.
        adjustLayoutForOrientation();
        setupEditorAction();
        this.authService = new KaiRequestFactory();
        bindSubmitButton(rootView, R.id.btn_verify);
        // Repeats the timer block already requested by the base onViewCreated. It is released
        // again once a reference reply opens the dialog.
        shouldBlockTimer(true);
    }

    @Override
    public void disableButtons() {
        super.disableButtons();
        // setFocusable(false) also clears focusable-in-touch-mode, which is why enableButtons
        // restores both flags.
        emailField.setFocusable(false);
    }

    @Override
    public void enableButtons() {
        super.enableButtons();
        emailField.setFocusable(true);
        emailField.setFocusableInTouchMode(true);
    }

    @Override
    public void adjustLayoutForOrientation() {
        // hideProgress and configuration changes call this method, so each of them looks up the
        // field and rebinds the button again before the base class resizes the content.
        emailField = rootView.findViewById(R.id.text_email);
        bindSubmitButton(rootView, R.id.btn_verify);
        super.adjustLayoutForOrientation();
    }

    public interface OnRecoverListener {
        void onRecoverSuccess();
    }
}
