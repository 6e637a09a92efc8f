/*
 * Asks for the account password before the user may continue, either to unlock a list item for the
 * screen that opened it or, in parental protection mode, to guard a parental screen. submit sends
 * the typed text through presenter.checkCredentials via executeTask, and the inherited request
 * handling answers through onSuccessfulResponse or onValidationError. A passing
 * CheckCredentialsResponse posts a ContentState built from the caller's values on the bus and pops
 * this screen. The setters must run before the fragment is shown, and onSaveInstanceState and
 * onViewCreated carry those values across recreation. passwordVerified decides whether leaving in
 * parental mode goes back normally or resets to home.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.ContentState;
import app.events.FlagHolder;
import app.log.Logger;
import app.ui.DebouncedClickListener;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.CheckCredentialsResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;
import com.belvilio.kai.receivers.KaiFcmTokenReceiver;

import java.util.ArrayList;

public class PasswordPromptFragment extends ProgressFormFragment
        implements ForgotPasswordFragment.OnRecoverListener, KaiFcmTokenReceiver.TokenReceiverListener {

    /**
     * Position of the item in the caller's list; it is returned as the ContentState progress after
     * a successful check.
     */
    private int listItemPosition = 0;
    private Content listItem;
    private EditText passwordField;
    private KaiRequestFactory presenter;
    private Button forgotButton;
    /**
     * Tag of the screen that opened this prompt; it is returned as the ContentState title so the
     * receiver can tell which screen asked.
     */
    private String callingScreenTag;
    /**
     * When true, the inherited enter animation is skipped, a back button handler is bound, and
     * leaving before verification sends the user home instead of back.
     */
    private boolean parentalProtectionMode = false;
    private Logger logger = Logger.forClass(PasswordPromptFragment.class);
    private View rootView;
    private View loadingView;
    /**
     * Only ever 0 here, so the ContentState position posted from this class is always 0.
     */
    private long startTime = 0;
    private boolean recoverMode = false;
    private View container;
    private ForgotPasswordFragment.OnRecoverListener recoverListener;
    private boolean musicSuppressed = false;
    /**
     * Given to shouldBlockTimer in onViewCreated; it is set through setWillBlockTimer before
     * showing and restored from saved state.
     */
    private boolean willBlockTimer = false;
    private KaiFcmTokenReceiver tokenReceiver = null;
    /**
     * Becomes true only after a passing credentials check; onUp and onBeforeAnimationStart read it
     * in parental mode.
     */
    private boolean passwordVerified = false;

    public PasswordPromptFragment() {
    }

    @Override
    public String getScreenTag() {
        return "Password Prompt View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prompt, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GameConvoScreen.getInstance().storePendingResult(false, null, null);

        // Saved values replace whatever the setters put in, and they are read before bindListeners
        // so the parental mode check there sees the restored value.
        if (savedInstanceState != null) {
            this.listItem = (Content) savedInstanceState.getSerializable("key_list_itemn");
            this.listItemPosition = savedInstanceState.getInt("key_list_item_position");
            this.callingScreenTag = savedInstanceState.getString("key_calling_screen_tag");
            this.parentalProtectionMode = savedInstanceState.getBoolean("key_parental_protection_mode");
            this.willBlockTimer = savedInstanceState.getBoolean("key_will_block_timer");
        }
        // Looks up passwordField, forgotButton and loadingView, so it must run before
        // bindListeners and before any showProgress or hideProgress call.
        adjustLayoutForOrientation();
        initTitleBar(rootView);

        setTitle(getString(R.string.password_prompt_title));
        updateParentLayout();

        presenter = new KaiRequestFactory();
        bindListeners();

        shouldBlockTimer(willBlockTimer);
        shouldCaneclRequestOnPause(true);

        // A new receiver is created for each view, but it is registered only between onResume and
        // onPause.
        this.tokenReceiver = new KaiFcmTokenReceiver();
        this.tokenReceiver.setListener(this);

        TextView appVersion = rootView.findViewById(R.id.txt_app_version);
        // The version label is optional in the layout; when it is missing, the text is not set.
        if (appVersion != null) {
            appVersion.setText(getString(R.string.version_string, "2.2.102"));
        }
    }

    @Override
    public void startEnterAnimation() {
        // In parental mode no enter animation is played.
        if (!parentalProtectionMode) {
            super.startEnterAnimation();
        }
    }

    @Override
    public void onBeforeAnimationStart(boolean forward) {
        logger.info("onBeforeExitAnimation " + forward);
        logger.info("onBeforeExitAnimation " + parentalProtectionMode);
        // In parental mode, a forward animation before verification counts as leaving without the
        // password: the parental flag is cleared, other screens are removed, home or night is
        // shown, and a FlagHolder event is posted.
        if (parentalProtectionMode) {
            if (forward == true && !passwordVerified) {
                NavigationWrapper.getInstance().setParentalScreen(false);
                NavigationWrapper.getInstance().clearOtherScreens(getScreenTag());
                NavigationWrapper.getInstance().showHomeOrNight();


                BusProvider.getInstance().postToUIThread(new FlagHolder());
            }
        }
        super.onBeforeAnimationStart(forward);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 33 the overload with an export flag exists and newer targets must pass one;
        // older versions only have the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(tokenReceiver, new IntentFilter("com.belvilio.kai.receiver.KaiFcmTokenReceiver"), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(tokenReceiver, new IntentFilter("com.belvilio.kai.receiver.KaiFcmTokenReceiver"));
        }

        // A plain Handler uses the current thread's looper, so this marks the entry animation
        // complete on a later pass after onResume returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAnimationViewModel().setEntryAnimationCompleted();
            }
        }, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        getActivity().unregisterReceiver(tokenReceiver);
    }

    @Override
    public void onUp() {
        if (getView() != null) {
            SoftKeyboardManager.getInstance().hideComplete(getView());
        }

        // In parental mode a verified user just goes back, while an unverified one is sent home
        // and the parental and talk state is reset.
        if (parentalProtectionMode) {
            if (passwordVerified) {
                NavigationWrapper.getInstance().popBackStack();
            } else {
                NavigationWrapper.getInstance().setParentalScreen(false);
                NavigationWrapper.getInstance().showHomeOrNight();
                NavigationWrapper.getInstance().resetToHome();
                GameConvoScreen.getInstance().resetTalkUi();
            }
        } else {
            super.onUp();
        }
    }

    @Override
    public void onValidationError(ArrayList<ValidationError> errors) {
        hideProgress();
        // Each error replaces the previous one on the same field, so only the last error code
        // stays visible.
        if (errors != null) {
            for (ValidationError item : errors) {
                passwordField.setError(item.errorCode);
            }
        }
    }

    @Override
    public void onSuccessfulResponse(Object responseObject) {
        // Only credentials responses are handled; any other type or a null response is ignored.
        if (responseObject != null) {
            if (responseObject instanceof CheckCredentialsResponse) {
                handleCredentialsResponse((CheckCredentialsResponse) responseObject);
            }
        }
    }

    private void bindListeners() {
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key as well as the soft keyboard actions.
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardManager.getInstance().hide(rootView);
                    submit();
                }
                return false;
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnimationViewModel().setEntryAnimationCompleted();
                // Clears any earlier error before opening the recovery screen, which receives this
                // fragment as its listener.
                passwordField.setError(null);
                if (parentalProtectionMode) {
                    NavigationWrapper.getInstance().showForgotPasswordOption(PasswordPromptFragment.this, parentalProtectionMode);
                } else {
                    NavigationWrapper.getInstance().showForgotPassword(PasswordPromptFragment.this);
                }
            }
        });

        // The back handler exists only in parental mode, and the value restored in onViewCreated
        // is already in place when this runs.
        if (parentalProtectionMode) {
            rootView.findViewById(R.id.back).setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.debug("EXIT", "parental mode exit");
                    // Disabling the view stops a second tap during the exit animation, on top of
                    // the debounce.
                    v.setClickable(false);
                    NavigationWrapper.getInstance().clearOtherScreens(getScreenTag());
                    getAnimationViewModel().prepareExitAnimation();
                }
            }));
        }
    }

    @Override
    public void adjustLayoutForOrientation() {
        // Every view field is read again from rootView each time this runs, so the fields always
        // point at the current layout's views.
        forgotButton = rootView.findViewById(R.id.btn_forget);
        passwordField = rootView.findViewById(R.id.text_password);
        loadingView = rootView.findViewById(R.id.btn_submit_loading);
        container = rootView.findViewById(R.id.container);
        bindSubmitButton(rootView, R.id.btn_login);
        super.adjustLayoutForOrientation();
    }

    @Override
    public void submit() {
        showProgress();
        passwordField.setError(null);
        // The raw text is sent without trimming or a length check, and the answer arrives later in
        // onSuccessfulResponse or onValidationError.
        executeTask(presenter.checkCredentials(passwordField.getText().toString()));
    }

    public boolean isMusicSuppressed() {
        return musicSuppressed;
    }

    public boolean isRecoverMode() {
        return recoverMode;
    }

    /**
     * On success the caller's context goes into ContentState: favorite is always true, title is
     * callingScreenTag, completed is parentalProtectionMode, progress is listItemPosition and
     * content is listItem. For example, position 3 in parental mode gives completed true and
     * progress 3.
     */
    public void handleCredentialsResponse(CheckCredentialsResponse dataObject) {
        if (dataObject.isOk()) {
            // Set before popBackStack so the animation and onUp paths treat the user as verified
            // instead of redirecting home.
            passwordVerified = true;
            hideProgress();
            // Empties the field so the password is not left on screen.
            passwordField.setText("");
            ContentState contentState = new ContentState();
            contentState.setFavorite(true);
            contentState.setTitle(callingScreenTag);
            contentState.setCompleted(parentalProtectionMode);
            contentState.setProgress(listItemPosition);
            contentState.setContent(listItem);
            contentState.setPosition(startTime);
            BusProvider.getInstance().postToUIThread(contentState);
            destroySelf();
            NavigationWrapper.getInstance().popBackStack();
        } else {
            passwordField.setError(getString(R.string.invalid_password));
            hideProgress();
        }
    }

    public void setCallingScreenTag(String callingScreenTag) {
        this.callingScreenTag = callingScreenTag;
    }

    public void setListItem(Content listItem) {
        this.listItem = listItem;
    }

    public void setListItemPosition(int position) {
        this.listItemPosition = position;
    }

    public void setParentalProtectionMode(boolean mode) {
        this.parentalProtectionMode = mode;
    }

    @Override
    public void showProgress() {
        // loadingView is set by adjustLayoutForOrientation, so calling this before that method
        // runs would throw.
        this.loadingView.setVisibility(View.VISIBLE);
        super.showProgress();
    }

    @Override
    public void hideProgress() {
        this.loadingView.setVisibility(View.GONE);
        super.hideProgress();
    }

    @Override
    public void onRecoverSuccess() {
        // The listener is used only in recover mode; every other case falls back to resetToHome.
        if (isRecoverMode() && recoverListener != null) {
            recoverListener.onRecoverSuccess();
        } else {
            NavigationWrapper.getInstance().resetToHome();
        }
    }

    @Override
    public void onParentScreenReturnFromBackground() {
    }

    @Override
    public void onPauseToBackStack() {
        // Hides the spinner when this screen goes to the back stack, so it is not still showing on
        // return.
        hideProgress();
        super.onPauseToBackStack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onViewCreated, or the restored values come back
        // as null, 0 or false.
        outState.putString("key_calling_screen_tag", this.callingScreenTag);
        outState.putBoolean("key_parental_protection_mode", this.parentalProtectionMode);
        outState.putSerializable("key_list_itemn", this.listItem);
        outState.putInt("key_list_item_position", this.listItemPosition);
        outState.putBoolean("key_will_block_timer", this.willBlockTimer);
    }

    public void setWillBlockTimer(boolean blockTimer) {
        this.willBlockTimer = blockTimer;
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // Acts only when music is suppressed: it resets the time-up state and switches the music
        // back to Background if another type is set.
        if (this.isMusicSuppressed()) {
            GameConvoScreen.getInstance().resetFromTimeUp();
            if (MusicPlayer.getInstance().getMusicType() != MusicPlayer.MusicType.Background) {
                MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.Background);
                MusicPlayer.getInstance().play();
            }
        }
    }
}
