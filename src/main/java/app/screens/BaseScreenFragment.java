/*
 * Serves as the abstract base for app screens, tying network requests, progress/error views, slide
 * animations, navigation and timer handling to the fragment lifecycle. A request passed to
 * executeTask runs on a pooled background task, and its result is routed in onRequestComplete to
 * the success, error, validation or precondition handler. Entry and exit animations are driven by
 * an AnimationViewModel whose state changes reach the observer set up in onViewCreated; that
 * observer calls onViewReady after entry, and onUp and destroySelf after exit. Per-screen flags
 * are saved in onSaveInstanceState and restored in onViewCreated. An event-bus listener stays
 * registered from onStart until onDestroyView. Subclasses must register their progress, content,
 * message and title views through the setter methods, or the show/hide helpers have nothing to act
 * on.
 */
package app.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.game.DialogueUtils;
import com.belvilio.kai.game.GameAssetManager;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.services.CustomPooledTask;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.timer.KaiTimerWorkQueue;
import com.belvilio.kai.ui.utils.AnimationUtils;
import com.belvilio.kai.ui.viewmodels.AnimationStates;
import com.squareup.otto.Subscribe;

import app.content.NavigationWrapper;
import app.events.ContentState;
import app.events.ParentModeDisabledEvent;
import app.events.UnityLoadedEvent;
import app.immersive.ImmersiveMode;
import app.log.Logger;
import app.ui.DebouncedClickListener;
import app.ui.ToastHelper;
import app.util.ScreenUtils;
import app.viewmodels.AnimationViewModel;

import java.util.ArrayList;

/**
 * Abstract base for screens: subclasses supply getScreenTag, which is compared against
 * NavigationWrapper's current tag and against fixed screen names to choose lifecycle behaviour,
 * and they override the empty hooks they need.
 */
@Deprecated
public abstract class BaseScreenFragment extends Fragment implements AnimationUtils.AnimationListener {

    /**
     * Found under R.id.back by initTitleBar; disableBackButton and enableBackButton use it without
     * a null check.
     */
    protected AppCompatImageButton backButton;
    /**
     * Set by initTitleBar; setTitle dereferences it directly.
     */
    protected TextView titleView;
    /**
     * Holds the permission rationale dialog built in requestRecordAudioPermission.
     */
    protected AlertDialog dialog;

    /**
     * Created fresh in each onViewCreated; used by setViewDescriptionAnimID to fetch the intro
     * animation for the screen.
     */
    GameAssetManager assetManager;

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onViewCreated;
     * each key is used exactly once in each of the two places.
     */
    private static String keyIsParental = "key_is_parental";
    private static String keyIsChild = "key_is_child";
    private static String keyCancelOnPause = "key_cancel_on_pause";
    private static String keyPlayGrownUp = "key_play_grown_up";
    private static String keyPlayShowRemoved = "key_play_show_removed";
    private static String keyPlayMusic = "key_play_music";
    private static String keyPlayGreeting = "key_play_greeting";
    private static String keySendStat = "key_send_stat";
    private static String keyBlockTimer = "key_block_timer";
    private static String keyFromBackground = "key_from_background";
    private static String keyUpdateProfile = "key_update_profile";
    private static String keyPasswordConfirm = "key_password_confirm";


    /**
     * Decides onUp's behaviour: true pops one back-stack level, false resets to home.
     */
    private boolean child = true;
    /**
     * The four play flags below are one-shot switches: onStart plays the matching intro animation
     * while the flag is true, then clears it, so the animation is not repeated for this screen
     * instance or after state restoration.
     */
    private boolean playGrownUp = true;
    private boolean playShowRemoved = true;
    private boolean playMusic = true;
    private boolean playGreeting = true;
    /**
     * Read in onActivityCreated to decide whether a navigation stat is logged.
     */
    private boolean sendStat = true;

    //whether this screen has returned from the background
    private boolean fromBackground = false;

    private Logger logger = Logger.forClass(BaseScreenFragment.class);
    /**
     * Captured in onAttach; used for stats logging and for toasts in showDialogMessage.
     */
    private Context context;
    /**
     * The content, message and progress views are optional; each show/hide helper checks for null
     * before changing visibility.
     */
    private View contentView;
    private View messageView;
    private View progressView;
    private View blockedTextContentView

            ;
    private Button parentModeDisableButton;
    /**
     * The most recent request task; executeTask cancels it before starting a new one.
     */
    private RequestTask requestTask;
    private AppCompatImageView backgroundImage;
    /**
     * When true, the next handlePause calls partialProfileUpdate once and resets this flag.
     */
    private boolean updateProfileNeeded = false;
    /**
     * Set for a freshly created view so the first onStart runs the resume block even before
     * NavigationWrapper reports this screen as current.
     */
    private boolean pendingResume = false;

    /**
     * When true, pausing cancels the running request and hides progress.
     */
    private boolean cancelRequestOnPause = true;
    /**
     * When true, pausing enqueues a timer clear, and resuming or returning from the back stack
     * enqueues a timer reset.
     */
    private boolean blockTimer = false;
    /**
     * Screen size in pixels, refreshed in onViewCreated and on every configuration change.
     */
    private int[] screenSize;
    private AnimationUtils animationUtils;
    /**
     * Whether this screen is in parental mode; kept in sync with animationUtils by
     * setParentalScreen.
     */
    private boolean parentalScreen = false;
    /**
     * Fragment-scoped view model whose animation state drives the observer in onViewCreated.
     */
    private AnimationViewModel animationViewModel;
    private ImmersiveMode clockHelper;
    /**
     * Stored by requestRecordAudioPermission and called from onRequestPermissionsResult.
     */
    private PermissionCallback permissionCallback;
    /**
     * Created and registered on the first ENTRY_ANIMATION_COMPLETED, then removed and cleared in
     * onDestroyView.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Reacts only to the start of an exit animation. onViewExit is also called at
     * EXIT_ANIMATION_COMPLETED, so overrides run at both points of an exit.
     */
    @Override
    public void onAnimationStart(boolean exit) {
        if (exit) {
            onViewExit();
        }
    }

    /**
     * Reports completion back to the view model, which moves on to the state that the observer in
     * onViewCreated handles.
     */
    @Override
    public void onAnimationComplete(boolean exit) {
        if (!exit) {
            animationViewModel.onEntryAnimationFinished();
        } else {
            animationViewModel.onExitAnimationFinished();
        }
    }

    /* Async task to execute network request. */
    public class RequestTask extends CustomPooledTask<IHttpRequest, Void, IHttpRequest> {

        /**
         * No work is needed before the request runs.
         */
        @Override
        public void onPreExecute() {

        }

        /**
         * Runs only the first request. A RuntimeException is printed and swallowed, so the same
         * request object is always returned and its own success or error fields decide how
         * onRequestComplete handles it.
         */
        @Override
        public IHttpRequest doInBackground(IHttpRequest... pRequests) {
            try {
                pRequests[0].execute();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return pRequests[0];
        }

        @Override
        public void onPostExecute(IHttpRequest result) {
            // A cancelled task never delivers its result, so a task replaced by executeTask cannot
            // overwrite the newer request's outcome.
            if (!isCancelled()) {
                onRequestComplete(result);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the cached pixel size because rotation or resizing changes it.
        screenSize = ScreenUtils.getScreenSizePx(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs the navigation with the current time and the screen tag. Nothing is logged if stats
        // are switched off or the fragment was never attached.
        if (sendStat) {
            if (context != null) {
                KaiUserStatIntentService.startLogNavigation(context, System.currentTimeMillis(), getScreenTag());
            }
        }

    }

    /*
     Returns current screen's name as String.
     */
    public abstract String getScreenTag();


    /**
     * Empty hook; this class never calls it.
     */
    public void cleanup() {
    }


    /*
     Removes this screen's fragment.
     */
    public void destroySelf() {
        // Called from the EXIT_ANIMATION_COMPLETED branch right after onUp has changed the back
        // stack.
        NavigationWrapper.getInstance().removeFragment(this);
    }


    /*
        Initialize request task.
     */
    public void executeTask(IHttpRequest pRequest) {

        // A null request is ignored, and any running task keeps going.
        if (pRequest != null) {
            // Cancels the previous task first so that only one task's result can reach
            // onRequestComplete.
            cancelTask();

            requestTask = new RequestTask();
            requestTask.execute(pRequest);
        }
    }

    /*
        Cancels the current request task.
     */
    public void cancelTask() {
        if (requestTask != null) {
            // cancel(true) allows the background thread to be interrupted. Either way,
            // onPostExecute then drops the result because isCancelled is true.
            requestTask.cancel(true);
        }
    }

    /*
     Subclasses may override this to handle error responses. Errors other than
     ErrorCodes.PAGE_FORBIDDEN are broadcast to the app's error receiver.
     */
    public void onErrorResponse(ErrorResponse pErrorResponse) {

        // Progress is hidden for every error code, including the forbidden case, which does
        // nothing more.
        hideProgress();

        if (pErrorResponse.errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {

        } else {
            // The broadcast carries the error code and the failing URL. setPackage limits delivery
            // to this app's own package.
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.belvilio.kai.receiver");
            errorIntent.putExtra("error_code", pErrorResponse.errorCode);
            errorIntent.putExtra("error_url", pErrorResponse.requestUrl);

            // When the fragment is detached, no broadcast is sent.
            if (getActivity() != null) {
                errorIntent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(errorIntent);
            }

        }
    }


    /**
     * On PreCondition Error
     * All the PreCondition errors have been handled here.
     */
    public void onPreConditionError(PreConditionResponse pPreConditionResponse) {
        // A null response shows no message, but hideProgress below still runs.
        if (pPreConditionResponse != null) {
            switch (pPreConditionResponse.msg) {
                case "LIMIT-EXCEEDED": {
                    showDialogMessage(getResources().getString(R.string.profile_limit_exceed));
                    break;
                }
                case "ANALYZED-TEXT-EMPTY": {
                    showDialogMessage(getResources().getString(R.string.analyzed_text_empty));
                    break;
                }
                // Any message other than the two known ones shows the generic no-content text.
                default: {
                    showDialogMessage(getResources().getString(R.string.no_content_uri));
                }
            }
        }
        hideProgress();
    }

    /**
     * On Validation Error
     * All the validation errors have been handled here.
     */
    public void onValidationError(ArrayList<ValidationError> pErrors) {
        // Each LIMIT-EXCEEDED entry shows its own toast, so two such entries give two toasts.
        // Other error codes are ignored, and only progress is hidden.
        if (pErrors != null) {

            for (ValidationError err : pErrors) {
                switch (err.errorCode) {

                    case "LIMIT-EXCEEDED": {
                        showDialogMessage(getResources().getString(R.string.profile_limit_exceed));
                        break;
                    }
                }

            }
        }
        hideProgress();
    }

    /*
        Success callback called from onRequestComplete.
     */
    public void onSuccessfulResponse(Object pDataModel) {

    }

    /**
     * Checks run in a fixed order: success, then error response, then validation errors, then
     * precondition errors. Only the first match is handled. A null request, or one with none of
     * these set, calls no handler, so the progress view stays as it was.
     */
    public void onRequestComplete(IHttpRequest pHttpRequest) {

        if (pHttpRequest != null && pHttpRequest.isSuccessful()) {
            try {
                // An IllegalStateException from getResponse or from a subclass's success handler
                // is printed and swallowed.
                onSuccessfulResponse(pHttpRequest.getResponse());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (pHttpRequest != null && pHttpRequest.getErrorResponse() != null) {
            onErrorResponse(pHttpRequest.getErrorResponse());
        } else if (pHttpRequest != null && pHttpRequest.getValidationErrors() != null) {
            onValidationError(pHttpRequest.getValidationErrors());
        } else if (pHttpRequest != null && pHttpRequest.getPreConditionErrors() != null) {
            onPreConditionError(pHttpRequest.getPreConditionErrors());
        }
    }


    public GameAssetManager getAssetManager() {
        return assetManager;
    }

    public AnimationUtils getAnimationUtils() {
        return animationUtils;
    }

    public View getProgressView() {
        return progressView;
    }

    public View getMessageView() {
        return messageView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Shows the spinner and hides the message view. The content view's visibility is left
     * unchanged.
     */
    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both progress and message without touching the content view.
     */
    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces content and progress with the message view.
     */
    public void showError() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires that setErrorView has found a view and that it is a TextView; otherwise the cast or
     * setText fails.
     */
    public void showError(String pMessageString) {

        ((TextView) messageView).setText(pMessageString);

        showError();
    }

    public void setTitle(String pTitle) {
        titleView.setText(pTitle);
    }

    public TextView getTextViewTitle() {
        return titleView;
    }


    /**
     * Each of these setters looks up the view by id inside the given container. If the id is
     * absent, the field becomes null and the null-checking helpers skip it.
     */
    public void setProgressView(View pActivityContainer, int pViewId) {

        progressView = pActivityContainer.findViewById(pViewId);
    }

    public void setContentView(View pActivityContainer, int pViewId) {

        contentView = pActivityContainer.findViewById(pViewId);
    }


    public void setBlockedTextContentView(View pActivityContainer, int pViewId) {
        blockedTextContentView = pActivityContainer.findViewById(pViewId);
    }

    /**
     * No null check here: setBlockedTextContentView must have found the view first.
     */
    public void setBlockedTextContentViewVisibility(int pUcVisibility) {
        blockedTextContentView.setVisibility(pUcVisibility);
    }

    /**
     * No null check here: setContentView must have found the view first.
     */
    public void setContentViewVisibility(int pUcVisibility) {
        contentView.setVisibility(pUcVisibility);
    }

    /**
     * Used to inflate the layout provided in layoutId to the ViewGroup object provided
     */
    public void inflateLayout(LinearLayout viewGroupToBeInflated, int layoutId) {
        // Does nothing while the fragment is detached.
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Existing children are removed first, so repeated calls replace the inflated layout
            // rather than stacking copies.
            viewGroupToBeInflated.removeAllViews();
            // Inflates with attachToRoot false so the layout parameters come from the group, then
            // adds the view explicitly.
            viewGroupToBeInflated.addView(inflater.inflate(layoutId, viewGroupToBeInflated, false));
        }
    }


    public void setErrorView(View pActivityContainer, int pViewId) {

        messageView = pActivityContainer.findViewById(pViewId);

    }

    public void initTitleBar(View pActivityContainer) {

        // The back button is optional; a layout without R.id.back simply gets no click handling.
        backButton = pActivityContainer.findViewById(R.id.back);

        if (backButton != null) {

            // The debounced listener limits rapid repeated taps. The click shows the overlay and
            // hands the exit to the view model, whose state changes drive the exit branch of the
            // observer in onViewCreated.
            backButton.setOnClickListener(new DebouncedClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GameConvoScreen.getInstance().showAnimationOverlay();
                            // Makes the button unclickable so a second exit cannot start; nothing
                            // in this class makes it clickable again.
                            v.setClickable(false);
                            animationViewModel.prepareExitAnimation();

                        }
                    }));
        }
        titleView = pActivityContainer.findViewById(butterknife.R.id.title);
    }

    public void setParentModeDisableButton(View pActivityContainer) {
        // The parental-mode disable button is optional; when it is missing, the visibility setter
        // below does nothing.
        parentModeDisableButton = pActivityContainer.findViewById(R.id.fab_parent_enable);
        if (parentModeDisableButton != null) {
            parentModeDisableButton.setOnClickListener(new DebouncedClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // setParentalScreen(false) sets the button's visibility from
                            // NavigationWrapper's flag, which is still true at this point. The
                            // global flag is then cleared and the button hidden explicitly, so
                            // after this click both flags are false and the button is gone.
                            setParentalScreen(false);
                            NavigationWrapper.getInstance().setParentalScreen(false);
                            showDialogMessage(getResources().getString(R.string.parental_control_lock));
                            setParentModeDisableBtnVisibility(false);
                            // Posts ParentModeDisabledEvent through the event bus on the UI
                            // thread.
                            BusProvider.getInstance().postToUIThread(new ParentModeDisabledEvent());
                        }
                    }));
        }
    }

    /**
     * Null-safe, so it can be called before or without setParentModeDisableButton.
     */
    public void setParentModeDisableBtnVisibility(boolean pShow) {
        if (parentModeDisableButton != null) {
            parentModeDisableButton.setVisibility(pShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackgroundImageContainer(View pActivityContainer) {
        // Stored so onDestroyView can blank the image.
        backgroundImage = pActivityContainer.findViewById(R.id.background_image);

    }

    public ImageView getBackgroundImageContainer() {
        return backgroundImage;
    }

    public AppCompatImageButton getBackButton() {
        return backButton;
    }

    /**
     * The back-button toggles assume initTitleBar found the button.
     */
    public void disableBackButton() {
        backButton.setEnabled(false);
    }

    public void enableBackButton() {
        backButton.setEnabled(true);
    }

    public boolean isParentalScreen() {
        return parentalScreen;
    }

    public boolean getUpdateProfileNeeded() {
        return updateProfileNeeded;
    }

    public void setUpdateProfileNeeded(boolean updateProfileNeeded) {
        this.updateProfileNeeded = updateProfileNeeded;
    }

    /**
     * Event-bus subscriber wrapped in its own object so it can be registered in onStart and
     * unregistered in onDestroyView independently of the fragment instance.
     */
    private Object parentVerifiedListener = new Object() {
        @Subscribe
        public void onParentVerifiedEvent(ContentState event) {

            logger.info("onVerification SUccess base " + event.getTitle());
            // Acts only when the event's title equals this screen's tag and the event is marked
            // favorite; a null title is ignored. For example, a favorite event titled "Parent Menu
            // View" reaches only the screen with that tag.
            if (null != event.getTitle() && event.getTitle().equals(getScreenTag()) && event.isFavorite()) {
                logger.info("onVerification match " + event.getTitle());
                onVerificationSuccess();
            }
        }
    };


    /**
     * Empty hook; this class never calls it.
     */
    public void setViewInstanceState(Bundle pBundle) {
    }

    /**
     * Called on ENTRY_ANIMATION_COMPLETED, but only for a newly created view with no saved state.
     */
    public void onViewReady() {

    }

    /**
     * Called both when the exit animation starts and when it completes.
     */
    public void onViewExit() {

    }

    public void setParentalScreen(boolean isParental) {
        parentalScreen = isParental;
        // animationUtils is null until onViewCreated, so calls made earlier update only the field.
        if (animationUtils != null) {
            animationUtils.setParental(isParental);
        }
        if (isParental) {
            // Entering parental mode hides the "say that again" prompt on the game screen.
            GameConvoScreen.getInstance().hideSayThatAgain();
        }
        // The disable button follows NavigationWrapper's global flag, not the isParental argument.
        setParentModeDisableBtnVisibility(NavigationWrapper.getInstance().isParentalScreen());
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean pChild) {
        child = pChild;
    }


    /**
     * Read by handlePause; false keeps a running request alive across a pause.
     */
    public void shouldCaneclRequestOnPause(boolean cancel) {
        cancelRequestOnPause = cancel;
    }

    /**
     * The four setters below are also used by onStart to consume their flags after the matching
     * animation plays.
     */
    public void shouldPlayGrownUp(boolean canShow) {
        playGrownUp = canShow;
    }

    public void shouldPlayShowRemoved(boolean canShow) {
        playShowRemoved = canShow;
    }

    public void shouldPlayGreetings(boolean canShow) {
        playGreeting = canShow;
    }

    public void shouldPlayMusic(boolean canShow) {
        playMusic = canShow;
    }

    /**
     * Passing true keeps navigation logging in onActivityCreated on; false turns it off. Changes
     * after onActivityCreated have no effect on this screen.
     */
    public void shouldSendStat(boolean pSkip) {
        sendStat = pSkip;
    }

    /**
     * Governs the timer work-queue calls in handlePause, onStart and onResumeFromBackStack.
     */
    public void shouldBlockTimer(boolean pVal) {
        blockTimer = pVal;
    }

    /**
     * Called from handlePause only when updateProfileNeeded is set.
     */
    public void partialProfileUpdate() {
        // Override this whenever needed
    }

    /**
     * Picks a random audio id for the given type and fetches its animation under the fixed label
     * "happy". If no id is picked, nothing is fetched.
     */
    public void setViewDescriptionAnimID(String pType, String pDefaultAnimId) {
        String animId = DialogueUtils.pickRandomAudio(pType);
        if (animId != null) {
            assetManager.fetchAnimation(animId, "happy");
        }
    }

    /**
     * Resumes animations once the event-bus listener confirms a favorite verification for this
     * screen.
     */
    public void onVerificationSuccess() {
        if (animationUtils != null) {
            animationUtils.resume();
        }
    }

    /**
     * Runs the same pause handling as onPause when this screen is covered without being paused by
     * the system. onParentScreenReturnFromBackground also calls it.
     */
    public void onPauseToBackStack() {
        logger.debug("EVENTCALLBACK", "onpauseTObackstack. " + getScreenTag());
        handlePause();
    }

    /**
     * Called by the back-stack listener when this screen becomes current again after its entry
     * animation has completed.
     */
    public void onResumeFromBackStack() {
        logger.debug("LIFECYCLE", "onResumeFromBackStack " + getScreenTag());
        logger.debug("EVENTCALLBACK", "onresumeFrombackstack. " + getScreenTag());
        //clear the pending notify flag
        GameConvoScreen.getInstance().clearPendingFlag();
        // A timer-blocking screen resets the timer while the global loading indicator is shown,
        // mirroring the clear done in handlePause.
        if (blockTimer) {
            logger.debug("EVENTCALLBACK", "clock -- > onResumeFromBackStack " + getScreenTag() + " tiggering block timer");
            GameConvoScreen.getInstance().showLoadingGlobal();
            GameConvoScreen.getInstance().resetProgress();
            logger.debug("EVENTCALLBACK", "I am pausing clock " + getScreenTag() + " from resumeBackStack");
            KaiTimerWorkQueue.enqueueReset(getActivity());
            GameConvoScreen.getInstance().hideLoadingGlobal();
        }
        // Re-syncs the local parental flag and the disable button with NavigationWrapper's global
        // state.
        setParentalScreen(NavigationWrapper.getInstance().isParentalScreen());
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.info("onStartTriggered " + getScreenTag());

        try {
            // Registration errors are printed rather than thrown, so onStart always continues.
            BusProvider.getInstance().register(parentVerifiedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new StringBuilder().append("value:: ").append(getScreenTag()).append(" ");
        // Plays the grown-up intro once for the password prompt, or for the parent menu when no
        // auth token is available. The flag is then cleared so later starts skip it.
        if ((getScreenTag().equalsIgnoreCase("Password Prompt View") || (getScreenTag()
                .equalsIgnoreCase("Parent Menu View") && !NAuth.getInstance().isTokenAvailable())) && (playGrownUp)) {
            setViewDescriptionAnimID("GROWNUP", "happy");
            shouldPlayGrownUp(false);
        }

        // The channel, removed-items and consent screens each play their own intro once, in the
        // same way.
        if (getScreenTag().equalsIgnoreCase("Channel View") && playMusic) {
            setViewDescriptionAnimID("CHANNELS", "happy");
            shouldPlayMusic(false);
        }

        if (getScreenTag().equalsIgnoreCase("Removed Items View") && playShowRemoved) {
            setViewDescriptionAnimID("SHOWREMOVED", "happy");
            shouldPlayShowRemoved(false);
        }
        if (getScreenTag().equalsIgnoreCase("Parent Consent View") && playGreeting) {
            setViewDescriptionAnimID("CONSENT", "happy");
            shouldPlayGreetings(false);
        }
        setParentModeDisableBtnVisibility(NavigationWrapper.getInstance().isParentalScreen());
        // The resume block runs when this screen is NavigationWrapper's current screen, or on the
        // first start of a newly created view. For a fresh view, pendingResume and not
        // fromBackground apply, so no background handling runs and fromBackground becomes true. On
        // a later start as the current screen, a parental screen with a valid token then goes
        // through onParentScreenReturnFromBackground.
        if (NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag()) || pendingResume) {
            logger.debug("PAUSE/RESUME", "onResume " + getScreenTag());
            // Consumes the one-shot flag so later starts depend only on the current-screen check.
            pendingResume = false;
            logger.debug("PAUSE/RESUME", "fromBackground : " + fromBackground + ", isParental : " + parentalScreen);
            logger.debug("EVENTCALLBACK", " on resume shouldBlockTimer:: " + blockTimer + " " + getScreenTag());
            if (blockTimer) {
                GameConvoScreen.getInstance().showLoadingGlobal();
                GameConvoScreen.getInstance().resetProgress();
                logger.debug("PAUSE/RESUME", "I am pausing clock " + getScreenTag() + " from onResume");
                KaiTimerWorkQueue.enqueueReset(getActivity());
                GameConvoScreen.getInstance().hideLoadingGlobal();
            }
            if (fromBackground && parentalScreen && NAuth.getInstance().isTokenAvailable()) {

                onParentScreenReturnFromBackground();
            }
            // Marks every later start of this view as a return from the background.
            fromBackground = true;
        }
    }

    public void onParentScreenReturnFromBackground() {
        // Clears any pending result stored on the game screen before leaving.
        GameConvoScreen.getInstance().storePendingResult(false, null, null);
        logger.debug("BGTest", getScreenTag() + " on Parental Screen return from background " + getScreenTag());
        // Except while the password prompt is current, covers the parental screen with the game
        // screen and pauses this one as if it had been pushed onto the back stack.
        if (!NavigationWrapper.getInstance().getCurrentScreenTag().equals("Password Prompt View")) {
            NavigationWrapper.getInstance().showGameScreenSilently(blockTimer, getScreenTag());
            onPauseToBackStack();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves NavigationWrapper's global parental flag so onViewCreated can restore it along
        // with this screen's own flags.
        outState.putBoolean(keyPasswordConfirm, NavigationWrapper.getInstance().isParentalScreen());
        outState.putBoolean(keyIsParental, parentalScreen);
        outState.putBoolean(keyIsChild, child);
        outState.putBoolean(keyCancelOnPause, cancelRequestOnPause);
        outState.putBoolean(keyPlayGrownUp, playGrownUp);
        outState.putBoolean(keyPlayShowRemoved, playShowRemoved);
        outState.putBoolean(keyPlayMusic, playMusic);
        outState.putBoolean(keyPlayGreeting, playGreeting);
        outState.putBoolean(keySendStat, sendStat);
        outState.putBoolean(keyBlockTimer, blockTimer);
        outState.putBoolean(keyFromBackground, fromBackground);
        outState.putBoolean(keyUpdateProfile, updateProfileNeeded);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.info("onDestroy View " + getScreenTag());
        try {
            // Unregisters the listener added in onStart; failures are printed and ignored.
            BusProvider.getInstance().unregister(parentVerifiedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (backgroundImage != null) {
            // Blanks the background image by setting a transparent color resource.
            backgroundImage.setImageResource(android.R.color.transparent);
        }
        // Removing and nulling the listener lets the next view register a new one on
        // ENTRY_ANIMATION_COMPLETED without adding a duplicate.
        NavigationWrapper.getInstance().getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives view
        // recreation.
        animationViewModel = ViewModelProviders.of(this).get(AnimationViewModel.class);
        // Observing with the view's lifecycle owner stops delivery once the view is destroyed.
        animationViewModel.getAnimationState().observe(getViewLifecycleOwner(), new Observer<AnimationStates>() {
            @Override
            public void onChanged(@Nullable AnimationStates currentState) {
                if (null != currentState) {
                    switch (currentState) {
                        // Entry: the subclass hook receives false, then the overlay is shown, then
                        // the slide-in starts.
                        case READY_FOR_ENTRY_ANIMATION:
                            onBeforeAnimationStart(false);
                            GameConvoScreen.getInstance().showAnimationOverlay();
                            startEnterAnimation();
                            break;
                        case ENTRY_ANIMATION_COMPLETED:
                            // The null check registers the back-stack listener only once per view.
                            if (backStackListener == null) {
                                createBackStackListener();
                                NavigationWrapper.getInstance().getFragmentManager().addOnBackStackChangedListener(backStackListener);
                            }
                            // savedInstanceState is the argument of this onViewCreated call, so
                            // restored views skip onViewReady.
                            if (savedInstanceState == null) {
                                onViewReady();
                            }
                            GameConvoScreen.getInstance().clearPendingFlag();
                            break;
                        case READY_FOR_EXIT_ANIMATION:
                            // Exit: the subclass hook receives true before the slide-out starts.
                            onBeforeAnimationStart(true);
                            GameConvoScreen.getInstance().showAnimationOverlay();
                            startExitAnimation();
                            break;
                        case EXIT_ANIMATION_COMPLETED:
                            logger.debug("LC AWARE", "exit animation completed");
                            // Navigates with onUp before removing the fragment with destroySelf.
                            onViewExit();
                            onUp();
                            destroySelf();

                            // The pending flag is left set when leaving the channels or
                            // recommender sub-views.
                            if (!getScreenTag().equals("Channels Sub View") && !getScreenTag().equals("Recommender Sub View")) {
                                GameConvoScreen.getInstance().clearPendingFlag();
                            }
                            break;
                        default:

                            break;
                    }
                }
            }
        });


        // Starts each new view as not returning from the background; restored state may override
        // this below.
        fromBackground = false;
        // The immersive helper is created per view and reapplied on pause and resume.
        clockHelper = new ImmersiveMode(getActivity(), 3, 2);
        clockHelper.enableImmersive();
        screenSize = ScreenUtils.getScreenSizePx(getActivity());
        // Lets the first onStart run the resume block for a new view; a restored view clears it
        // below.
        pendingResume = true;
        assetManager = new GameAssetManager(getActivity());
        if (savedInstanceState != null) {
            // setFromBackground is overwritten by the saved value read a few lines later, so the
            // stored value is what remains.
            setFromBackground();
            pendingResume = false;
            parentalScreen = savedInstanceState.getBoolean(keyIsParental);
            child = savedInstanceState.getBoolean(keyIsChild);
            cancelRequestOnPause = savedInstanceState.getBoolean(keyCancelOnPause);
            playGrownUp = savedInstanceState.getBoolean(keyPlayGrownUp);
            playShowRemoved = savedInstanceState.getBoolean(keyPlayShowRemoved);
            playMusic = savedInstanceState.getBoolean(keyPlayMusic);
            playGreeting = savedInstanceState.getBoolean(keyPlayGreeting);
            sendStat = savedInstanceState.getBoolean(keySendStat);
            blockTimer = savedInstanceState.getBoolean(keyBlockTimer);
            fromBackground = savedInstanceState.getBoolean(keyFromBackground);
            updateProfileNeeded = savedInstanceState.getBoolean(keyUpdateProfile);
            boolean isPasswordVerified = savedInstanceState.getBoolean(keyPasswordConfirm);
            // Restores NavigationWrapper's global parental flag from the saved password-confirm
            // value.
            NavigationWrapper.getInstance().setParentalScreen(isPasswordVerified);
        }
        // Built after restoration so it starts with the restored parental flag. getView returns
        // the view passed to this method.
        animationUtils = new AnimationUtils(getActivity(), getView(), getScreenTag(), parentalScreen);
        animationUtils.setDuration(getResources().getInteger(R.integer.animation_duration));
        animationUtils.setListener(this);
        // Registered as a lifecycle observer so it receives this fragment's lifecycle events.
        getLifecycle().addObserver(animationUtils);
        // A new view plays the entry animation. A restored view jumps straight to
        // ENTRY_ANIMATION_COMPLETED, so it gets the back-stack listener but no animation and no
        // onViewReady.
        if (savedInstanceState == null) {
            animationViewModel.setReadyForEntryAnimation();
        } else {
            animationViewModel.setEntryAnimationCompleted();
        }
    }

    private void handlePause() {
        // Reapplies immersive mode on every pause path.
        clockHelper.enableImmersive();
        logger.info("clock onPause " + getScreenTag());
        logger.info("clock shouldBlockTimer " + blockTimer + " " + getScreenTag());
        // Cancels the request and hides progress only if cancelRequestOnPause is set.
        if (cancelRequestOnPause) {
            cancelTask();
            hideProgress();
        }
        // Flushes any pending profile update once, then clears the need flag.
        if (getUpdateProfileNeeded()) {
            partialProfileUpdate();
            setUpdateProfileNeeded(false);
        }
        logger.debug("EVENTCALLBACK", "shouldBlockTimer:: " + blockTimer + " " + getScreenTag());
        // A timer-blocking screen enqueues a timer clear on pause, which the resume paths undo
        // with a reset.
        if (blockTimer) {
            logger.debug("PAUSE/RESUME", "I am resuming clock " + getScreenTag());
            GameConvoScreen.getInstance().showLoadingGlobal();
            KaiTimerWorkQueue.enqueueClear(getActivity());
            GameConvoScreen.getInstance().hideLoadingGlobal();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("ONPAUSEBASE", " onPause screentag:: " + getScreenTag());
        // The system pause shares handlePause with onPauseToBackStack.
        handlePause();


    }

    /**
     * On each back-stack change, if this screen's tag becomes current and its entry animation has
     * completed, it is treated as resumed. For example, if screen B is pushed over A and then
     * popped, A's tag is current again and A runs onResumeFromBackStack.
     */
    private void createBackStackListener() {
        backStackListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if (NavigationWrapper.getInstance().getFragmentManager() != null) {
                    String currentFragmentTag = NavigationWrapper.getInstance().getCurrentScreenTag();
                    logger.debug("EVENTCALLBACK", "current fragment tag " + currentFragmentTag);
                    // Changes that leave the channels sub-view current are ignored for every
                    // screen.
                    if (currentFragmentTag != null && !currentFragmentTag.equals("Channels Sub View")) {

                        if (currentFragmentTag.equals(getScreenTag()) && getAnimationViewModel().getAnimationState().getValue() == AnimationStates.ENTRY_ANIMATION_COMPLETED) {
                            onResumeFromBackStack();
                        }
                    }
                }

            }
        };
    }

    public AnimationViewModel getAnimationViewModel() {
        return animationViewModel;
    }

    @Override
    public void onResume() {
        logger.debug("LIFECYCLE", "onResume " + getScreenTag());
        logger.debug("ONPAUSEBASE", " resume screentag:: " + getScreenTag());
        super.onResume();
        // Reapplies immersive mode each time the fragment resumes.
        clockHelper.enableImmersive();
        new StringBuilder().append(" screen : ").append(getScreenTag()).append(" ").append(fromBackground);
        new StringBuilder().append(" screen : ").append(getScreenTag()).append(" ").append(isParentalScreen());
    }


    public void setFromBackground() {
        this.fromBackground = true;
    }

    public boolean isFromBackGround() {
        return fromBackground;
    }

    public int[] getScreenSize() {
        return screenSize;
    }

    public void startEnterAnimation() {
        // Slides in from the right along the horizontal axis, then tells the view model the entry
        // has started.
        animationUtils.slideIn(AnimationUtils.AnimationDirection.RIGHT, AnimationUtils.AnimationAxis.HORIZONTAL);
        animationViewModel.onEntryAnimationStarted();

    }

    public void startExitAnimation() {

        // Slides out downward along the vertical axis, then tells the view model the exit has
        // started.
        animationUtils.slideOut(AnimationUtils.AnimationDirection.DOWN, AnimationUtils.AnimationAxis.VERTICAL);
        animationViewModel.onExitAnimationStarted();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for stats logging and toasts.
        this.context = context;
        logger.debug("BGTest", "onAttach ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("BGTest", "onCreate ");

    }

    public void onUp() {
        logger.debug("VM", "onUp " + getScreenTag());
        // child defaults to true, so screens pop one level unless setChild(false) was called;
        // those screens reset to home instead.
        if (child) {
            NavigationWrapper.getInstance().popBackStack();
        } else {
            NavigationWrapper.getInstance().resetToHome();
        }
    }

    protected boolean hasRecordAudioPermission() {
        // Needs an attached activity because it checks through getActivity.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestRecordAudioPermission(PermissionCallback pCallback) {
        // The callback is stored before requesting, because the result arrives later in
        // onRequestPermissionsResult.
        permissionCallback = pCallback;
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.RECORD_AUDIO)) {
            // Show an explanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both the rationale path and the direct path request with the same
                            // request code.
                            dialog.dismiss();
                            // Prompt the user once explanation has been shown
                            requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    547);
                        }
                    })
                    .create();
            dialog.show();
        } else {
            // No explanation needed, we can request the permission.
            requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    547);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and requestCode is not compared. An empty result array
        // is treated as denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted();
            }
            // Permission Granted

        } else {
            // permission denied
            if (permissionCallback != null) {
                permissionCallback.onPermissionDenied();
            }
        }
    }


    /**
     * Reports whether this screen blocks the timer while it is paused.
     */
    public boolean willBlockTimer() {
        return blockTimer;
    }


    /**
     * Empty hook; this class never calls it.
     */
    public void onUnityLoadedEventReceived(UnityLoadedEvent event) {
    }

    /**
     * Receives false before the entry animation and true before the exit animation.
     */
    public void onBeforeAnimationStart(boolean isEnter) {

    }

    /**
     * Shows a long toast through ToastHelper using the attached context; no dialog is created.
     */
    public void showDialogMessage(String message) {
        ToastHelper.showToastWithDuration(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Implemented by callers of requestRecordAudioPermission; exactly one of the two methods runs
     * per permission result.
     */
    public interface PermissionCallback {
        void onPermissionDenied();

        void onPermissionGranted();
    }
}
