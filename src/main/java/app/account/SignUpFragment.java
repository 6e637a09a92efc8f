/*
 * Signs a user up with a name and an email address and follows the server's replies until the
 * email is verified. submit disables input and sends the sign-up request. Each ReferenceResponse
 * either schedules another fetch of its delivery-status reference after the given period, or ends
 * the polling and opens a selection dialog. onVerificationSuccess, from the VerifyEmailCallback
 * role, pops this screen and notifies an optional SignUpListener. Validation errors go to the
 * matching field or to a dialog, and the policy text carries two throttled links that open the
 * settings toggle.
 */
package app.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.resources.ResourceLookup;
import app.ui.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lets a user sign up with a name and an email address.
 */
public class SignUpFragment extends ProgressFormFragment implements VerifyEmailFragment.VerifyEmailCallback {

    private View rootView;

    private View contentView;
    private EditText nameField;
    private EditText emailField;
    private TextView loginButton;
    /**
     * Text view for the policy sentence. Its movement method is removed while a request is running
     * and restored afterwards, which turns its links off and on.
     */
    private TextView policyView;

    /**
     * May be null; onVerificationSuccess checks for null before calling it.
     */
    private SignUpListener listener;
    private KaiRequestFactory requestBuilder;

    /**
     * Turns the privacy policy and terms of use phrases of the policy text into links.
     */
    private void setupPolicyLinks(TextView textView) {

        List<Link> links = new ArrayList<>();
        final String termsOfUse =
                getResources().getString(R.string.terms_of_use);
        final String privacyPolicy =
                getResources().getString(R.string.privacy_policy);

        Link privacyPolicyLink = new Link(privacyPolicy)
                .setTextColor(getResources().getColor(R.color.cpb_red))
                .setTextColorOfHighlightedLink(getResources().getColor(R.color.cpb_red))
                .setUnderlined(true)
                .setBold(true)
                .setOnClickListener(new Link.OnClickListener() {

                    // Each link keeps its own lastClickTime, so clicks on one link do not throttle
                    // the other. For example, clicks at 5000 ms and 5600 ms elapsed are 600 ms
                    // apart, under 1000, so the second is dropped.
                    final int clickIntervalMs = 1000;
                    long lastClickTime = 0;

                    @Override
                    public void onClick(String clickedText) {

                        // Errors are cleared before the throttle check, so even a dropped click
                        // clears the field errors.
                        clearErrors();

                        if (SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMs) {
                            return;
                        }

                        lastClickTime = SystemClock.elapsedRealtime();

                        SoftKeyboardManager.getInstance().hide(rootView);

                        // The privacy link passes true as the first argument here, and the terms
                        // link passes false at its matching call.
                        NavigationWrapper.getInstance().showSettingsToggle(true, false);
                    }
                });

        Link termsOfUseLink = new Link(termsOfUse)
                .setTextColor(getResources().getColor(R.color.cpb_red))
                .setTextColorOfHighlightedLink(getResources().getColor(R.color.cpb_red))
                .setUnderlined(true)
                .setBold(true)
                .setOnClickListener(new Link.OnClickListener() {

                    final int clickIntervalMs = 1000;
                    long lastClickTime = 0;

                    @Override
                    public void onClick(String clickedText) {

                        clearErrors();

                        if (SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMs) {
                            return;
                        }

                        lastClickTime = SystemClock.elapsedRealtime();

                        SoftKeyboardManager.getInstance().hide(rootView);

                        NavigationWrapper.getInstance().showSettingsToggle(false, false);
                    }
                });

        links.add(privacyPolicyLink);
        links.add(termsOfUseLink);

        // LinkBuilder looks for the privacy policy and terms of use strings inside this sentence
        // and turns them into links.
        final String cowSays = getResources().getString(R.string.sign_up_policy);

        textView.setText(LinkBuilder.from(textView.getContext(), cowSays).addLinks(links).build());
        // Without TouchableMovementMethod, touches would not reach the link click listeners.
        textView.setMovementMethod(TouchableMovementMethod.getInstance());
    }

    private void clearErrors() {
        emailField.setError(null);
        nameField.setError(null);
    }

    private void handleReference(final ReferenceResponse response) {

        // A response with no reference is ignored, so progress stays shown and the buttons stay
        // disabled.
        if (response.ref != null) {
            // Any reference whose uri contains "delivery-status" is fetched again after a delay.
            // Its response comes back into this method, so polling repeats until a different uri
            // arrives.
            if (response.ref.uri.contains("delivery-status")) {
                Handler handler = new Handler();
                // The Handler is bound to the looper of the thread calling it. The delay is the
                // period multiplied by 1000, so a period of 3 gives a 3000 ms wait before the next
                // fetch.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Poll the delivery status again after the given period
                        executeTask(requestBuilder.fetchReference(response.ref.uri));
                    }
                }, (response.ref.period) * 1000);
            } else {
                // Any other uri ends the polling: input is turned back on and the selection dialog
                // opens with this fragment passed along.
                hideProgress();
                enableButtons();
                NavigationWrapper.getInstance().showSelectionDialog(response.ref.uri,
                        this, false);
            }
        }
    }

    private void setupListeners() {

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardManager.getInstance().hide(rootView);
                    submit();
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardManager.getInstance().hide(rootView);
                NavigationWrapper.getInstance().popBackStack();
            }
        });

        setupPolicyLinks(policyView);
    }

    @Override
    public void submit() {

        // Fields are sent exactly as typed, without trimming. Errors reported for them are handled
        // in onValidationError, which turns the input back on.
        showProgress();
        // disableButtons also makes the fields unfocusable and removes the policy link movement
        // method, so neither can be used while the request runs.
        disableButtons();

        executeTask(requestBuilder.signUp(
                nameField.getText().toString(),
                emailField.getText().toString()));
    }

    public void setListener(SignUpListener listener) {
        this.listener = listener;
    }

    @Override
    public String getScreenTag() {
        return "Sign Up View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        return rootView;
    }

    @Override
    public void onErrorResponse(ErrorResponse response) {
        // Buttons are turned back on before the superclass handles the error.
        enableButtons();
        super.onErrorResponse(response);
    }

    @Override
    public void onResume() {
        super.onResume();
        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();
    }

    @Override
    public void onSuccessfulResponse(Object container) {

        if (container != null) {
            // Only ReferenceResponse is handled; responses of other types are ignored.
            if (container instanceof ReferenceResponse) {
                handleReference((ReferenceResponse) container);
            }
        }
    }

    @Override
    public void onUp() {
        super.onUp();
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> fieldErrors) {
        hideProgress();
        enableButtons();

        if (fieldErrors != null) {
            for (ValidationError fieldError : fieldErrors) {
                // Errors are routed by field name. A null errorField makes the string switch throw
                // NullPointerException.
                switch (fieldError.errorField) {
                    case "email":  {
                        // The error code is used as a string resource name and resolved to text
                        // through ResourceLookup.
                        emailField.setError(ResourceLookup.getInstance().getStringByName(fieldError.errorCode));
                        break;
                    }
                    case "name": {
                        nameField.setError(ResourceLookup.getInstance().getStringByName(fieldError.errorCode));
                        break;
                    }
                    default: {
                        // An error for any other field opens its own dialog that cannot be
                        // cancelled, one dialog per such error. The OK button only closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(
                                ResourceLookup.getInstance().getStringByName(fieldError.errorCode))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                    }
                                });

                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onVerificationSuccess() {
        // Pops this screen before notifying the listener.
        NavigationWrapper.getInstance().popBackStack();

        if (this.listener != null) {
            this.listener.onSignUpComplete();
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.setChild(true);
        this.initTitleBar(view);
        this.setTitle(this.getString(R.string.signup));

        emailField = view.findViewById(R.id.text_email);
        nameField = view.findViewById(R.id.text_name);
        contentView = view.findViewById(R.id.content);
        loginButton = view.findViewById(R.id.btn_login);
        policyView = view.findViewById(R.id.tv_sign_up_policy);

        bindSubmitButton(view, R.id.btn_signup);

        // Runs after the views are looked up, since overrides of adjustLayoutForOrientation may
        // work with them.
        adjustLayoutForOrientation();

        setupListeners();

        // submit uses requestBuilder, so it needs to exist before the user can submit.
        requestBuilder = new KaiRequestFactory();

        bindSubmitButton(view, R.id.btn_signup);

        TextView loginText = view.findViewById(R.id.btn_login);
        // loginText has the same id as loginButton, so it is the same view. This debounced
        // listener replaces the plain one set in setupListeners, because setOnClickListener keeps
        // only the last listener.
        loginText.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardManager.getInstance().hide(view);
                NavigationWrapper.getInstance().popBackStack();
            }
        }));

        policyView = view.findViewById(R.id.tv_sign_up_policy);
        setupPolicyLinks(policyView);
    }

    @Override
    public void disableButtons() {
        super.disableButtons();

        // setFocusable(false) also clears focus in touch mode, which is why enableButtons restores
        // both flags.
        emailField.setFocusable(false);
        nameField.setFocusable(false);
        policyView.setFocusable(false);
        policyView.setMovementMethod(null);
    }

    @Override
    public void enableButtons() {
        super.enableButtons();

        emailField.setFocusable(true);
        emailField.setFocusableInTouchMode(true);
        nameField.setFocusable(true);
        nameField.setFocusableInTouchMode(true);
        policyView.setFocusable(true);
        policyView.setMovementMethod(TouchableMovementMethod.getInstance());
    }

    @Override
    public void adjustLayoutForOrientation() {
        super.adjustLayoutForOrientation();
    }

    /**
     * Notified once sign-up is finished and verification has succeeded.
     */
    public interface SignUpListener {
        void onSignUpComplete();
    }
}
