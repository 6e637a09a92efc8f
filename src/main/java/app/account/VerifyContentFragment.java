/*
 * Asks for the account password before the content named by videoId is allowed, and reports the
 * outcome as an ItemState on the bus whose selected value is whether verification passed. submit
 * sends presenter.checkCredentials, and a passing CheckCredentialsResponse sets verified, readies
 * the exit animation and posts true. Leaving by the back button or the exit animation before
 * verification posts false instead. If the exit animation throws, resumePending makes onResume
 * clear the "video_view" entries and ready the exit again. setVideoId must be called before
 * showing; videoId and verified survive recreation.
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

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.ItemState;
import app.log.Logger;
import app.ui.DebouncedClickListener;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.CheckCredentialsResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameConvoScreen;

import java.util.ArrayList;

public class VerifyContentFragment extends ProgressFormFragment {
    private EditText passwordField;
    private KaiRequestFactory presenter;
    /**
     * Identifier placed in every posted ItemState; it stays null if setVideoId was not called and
     * no state was saved.
     */
    private String videoId;
    private boolean resumePending = false;
    private Logger logger = Logger.forClass(PasswordPromptFragment.class);
    private View rootView;
    private View loadingView;
    private View container;
    /**
     * True after a passing check, so the back and exit paths do not also post a false result.
     */
    private boolean verified = false;

    @Override
    public String getScreenTag() {
        return "Verify Content View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moderation_prompt, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finds passwordField and loadingView, so it must come before bindEditorAction and before
        // any progress call.
        adjustLayoutForOrientation();
        initTitleBar(view);
        setTitle(getString(R.string.verify_content));
        updateParentLayout();
        presenter = new KaiRequestFactory();
        bindEditorAction();
        shouldBlockTimer(false);
        // Marks the entry animation complete at once, since startEnterAnimation here does nothing.
        getAnimationViewModel().setEntryAnimationCompleted();

        // Restored after the listeners are bound; that order is fine because they read videoId and
        // verified only later.
        if (savedInstanceState != null) {
            videoId = savedInstanceState.getString("key_video_id");
            verified = savedInstanceState.getBoolean("key_is_success");
        }
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> errors) {
        hideProgress();
        if (errors != null) {
            for (ValidationError item : errors) {
                passwordField.setError(item.errorCode);
            }
        }
    }

    @Override
    public void onSuccessfulResponse(Object responseObject) {
        if (responseObject != null) {
            if (responseObject instanceof CheckCredentialsResponse) {
                handleCredentialsResponse((CheckCredentialsResponse) responseObject);
            }
        }
    }

    private void bindEditorAction() {
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key; returning false leaves the event to
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardManager.getInstance().hide(rootView);
                    submit();
                }
                return false;
            }
        });
    }

    @Override
    public void submit() {
        showProgress();
        passwordField.setError(null);
        executeTask(presenter.checkCredentials(passwordField.getText().toString()));
    }

    @Override
    public void adjustLayoutForOrientation() {
        passwordField = rootView.findViewById(R.id.text_password);
        loadingView = rootView.findViewById(R.id.btn_submit_loading);
        container = rootView.findViewById(R.id.container);
        bindSubmitButton(rootView, R.id.btn_login);
        super.adjustLayoutForOrientation();
    }

    /**
     * On success both this screen's spinner and the game screen's progress are hidden, entry is
     * marked complete and exit readied, then true is posted; the later exit path sees verified and
     * posts nothing more.
     */
    public void handleCredentialsResponse(CheckCredentialsResponse dataObject) {
        if (dataObject.isOk()) {
            verified = true;
            hideProgress();
            passwordField.setText("");
            GameConvoScreen.getInstance().hideProgress();
            getAnimationViewModel().setEntryAnimationCompleted();
            getAnimationViewModel().setReadyForExitAnimation();
            postModerationEvent(true);
        } else {
            passwordField.setError(getString(R.string.invalid_password));
            hideProgress();
        }
    }

    @Override
    public void showProgress() {
        this.loadingView.setVisibility(View.VISIBLE);
        super.showProgress();
    }

    @Override
    public void hideProgress() {
        this.loadingView.setVisibility(View.GONE);
        super.hideProgress();
    }

    @Override
    public void initTitleBar(View rootView) {
        // backButton and titleView are inherited fields set here without calling super, so the
        // back button's only handler is the one below.
        backButton = rootView.findViewById(R.id.back);
        if (backButton != null) {
            backButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back counts as a failed verification unless an earlier attempt
                    // succeeded.
                    getAnimationViewModel().setEntryAnimationCompleted();
                    getAnimationViewModel().setReadyForExitAnimation();
                    // Passing verified, which is false here, posts the same failed result as the
                    // exit animation path.
                    if (!verified) {
                        postModerationEvent(verified);
                    }
                }
            }));
        }

        titleView = rootView.findViewById(R.id.title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_video_id", this.videoId);
        outState.putBoolean("key_is_success", this.verified);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.resumePending) {
            NavigationWrapper.getInstance().clearEntriesNamed("video_view");
            this.getAnimationViewModel().setReadyForExitAnimation();
            this.resumePending = false;
        }
    }

    @Override
    public void onViewExit() {
        super.onViewExit();
    }

    @Override
    public void startExitAnimation() {
        // Requires getBackButton() to be non-null; disabling it blocks a back tap while the exit
        // runs.
        getBackButton().setClickable(false);

        try {
            if (!verified) {
                // Before a failed result is posted, the game interactor's setOnUnityPlayerResume
                // is called.
                GameConvoScreen.getInstance().getGameInteractor().setOnUnityPlayerResume();
                postModerationEvent(verified);
            }
            super.startExitAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            // Retry the cleanup when the screen comes back
            resumePending = true;
        }
    }

    @Override
    public void startEnterAnimation() {
    }

    /**
     * Wraps videoId in an ItemState with selected set to the result; for example, a passing check
     * posts selected true and going back unverified posts selected false.
     */
    private void postModerationEvent(boolean value) {
        logger.debug("MODERATED", "event fired:: " + value);
        ItemState itemState = new ItemState(videoId);
        itemState.setSelected(value);
        BusProvider.getInstance().postToUIThread(itemState);
    }

    @Override
    public void onUp() {
        // The keyboard is hidden only while a view exists, before the inherited up handling runs.
        if (getView() != null) {
            SoftKeyboardManager.getInstance().hideComplete(getView());
        }
        super.onUp();
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
