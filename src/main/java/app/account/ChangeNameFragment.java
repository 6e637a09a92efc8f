/*
 * Changes the signed-in user's display name. The text field's contents are trimmed and their inner
 * whitespace collapsed, then an update request built by KaiRequestFactory is run through the
 * inherited executeTask. A PersonResponse comes back through onSuccessfulResponse, which stores
 * the returned name in AppPreferences and pops this screen off the back stack. Pressing submit or
 * a keyboard action key both lead into submit.
 */
package app.account;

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
import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.PersonResponse;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.prefs.AppPreferences;

public class ChangeNameFragment extends ProgressFormFragment {

    private View rootView;
    private EditText nameField;
    /**
     * Holds a response whose handling threw IllegalStateException in onSuccessfulResponse, in
     * place of handling it there.
     */
    private Object pendingResponse;

    @Override
    public void submit() {

        String displayName = this.nameField.getText().toString().trim();

        // Trimming comes first, so a whitespace-only entry counts as empty and gets the error. For
        // example, "  Ann   Lee " trims to "Ann   Lee", and the replace below turns that into "Ann
        // Lee".
        if (!displayName.equals("")) {

            // Ensure a single space in between each word
            displayName = displayName.replaceAll("\\s+", " ");

            this.showProgress();

            KaiRequestFactory builder = new KaiRequestFactory();
            executeTask(builder.updateName(displayName));

        } else {
            // On empty input no request is sent, and hideProgress keeps the progress indicator
            // off.
            nameField.setError(getResources().getString(R.string.new_user_name));
            hideProgress();
        }
    }

    @Override
    public String getScreenTag() {
        return "Change Name View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_name_update, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any error on pause so a stale message does not show when the screen is seen
        // again.
        nameField.setError(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccessfulResponse(Object container) {

        try {
            // Progress is hidden before the type check, so a response of any other type still ends
            // the progress display but otherwise changes nothing.
            hideProgress();
            if (container != null && container instanceof PersonResponse) {

                PersonResponse response = (PersonResponse) container;

                // Without a person in the response, nothing is stored and the screen stays open.
                if (response.getPerson() != null) {
                    AppPreferences.getInstance().setProfileName(response.getPerson().getName());

                    NavigationWrapper.getInstance().popBackStack();
                }
            }
        } catch (IllegalStateException ise) {
            // An IllegalStateException from hiding progress, writing preferences or popping the
            // back stack is caught here, so the response is kept in pendingResponse and not
            // rethrown.
            this.pendingResponse = container;
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        shouldCaneclRequestOnPause(false);

        this.setParentalScreen(true);
        this.setChild(true);

        initTitleBar(view);
        setTitle(getResources().getString(R.string.update_user_name));

        nameField = view.findViewById(R.id.text_user_name);
        // The current display name appears as the hint, so an empty field still shows what the
        // name is now.
        nameField.setHint(AppPreferences.getInstance().getDisplayName());
        nameField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these IME actions, or IME_NULL from a hardware enter key, hides the
                // keyboard and submits. Returning false leaves the event unconsumed, so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardManager.getInstance().hide(view);
                    submit();
                }
                return false;
            }
        });

        bindSubmitButton(view, R.id.btn_update_username);
    }
}
