/*
 * Base for screens that may also show as dialogs. It turns fragment lifecycle callbacks into one
 * visibility signal and offers shared error handling and sign-out. onHiddenChanged, onPause and
 * onResume update visibleState, and they call onVisibilityChanged only on a real transition. The
 * paused flag blocks hidden-state changes between pause and resume. On becoming visible, and on
 * configuration changes, the support action bar is set up again from the view and state cached in
 * onViewCreated, but only if the activity's bar instance changed. The host must be an
 * AppCompatActivity, and isShownToUser and getDashboardActivity also need it to be a
 * DashboardActivity.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.utils.RedrawTrigger;

import app.ui.ToastHelper;
import app.resources.ResourceLookup;
import app.util.AppServices;

public abstract class BaseFragment extends DialogFragment {

    protected Handler handler;
    /**
     * True from onPause until onResume; while set, onHiddenChanged leaves visibleState alone.
     */
    protected boolean paused;
    /**
     * Set in onCreate and null before it, so subclasses must call super.onCreate before using it.
     */
    protected AppServices diManager;
    /**
     * Shared trigger from diManager; its values go to logWindowInsets only once it reports ready.
     */
    RedrawTrigger layoutState;
    /**
     * Action bar last configured, compared by identity with the activity's current bar to decide
     * whether setup must run again.
     */
    private ActionBar actionBar;
    /**
     * Cached with savedState in onViewCreated so setupActionBar can be rerun later from visibility
     * or configuration callbacks.
     */
    private View rootView;
    private Bundle savedState;
    /**
     * Carries values from postVisibility to observers registered through observeVisibility.
     */
    private MutableLiveData<Boolean> visibilityData;
    /**
     * Last visibility reported to onVisibilityChanged, so a repeated callback with the same state
     * causes no second call.
     */
    private boolean visibleState;

    public BaseFragment() {
        this.handler = new Handler();
        visibilityData = new MutableLiveData<>();
    }

    /**
     * Counts as shown either as the dashboard's current fragment or as a dialog that is showing;
     * the cast fails if the host is not a DashboardActivity.
     */
    protected boolean isShownToUser() {
        return getDashboardActivity().getCurrentFragment() == this
                || (getDialog() != null && getDialog().isShowing());
    }

    public void onBecameVisible() {

    }

    public void onBecameHidden() {

    }

    public void onFragmentPaused() {

    }

    /**
     * Overrides must call super so the action bar is rebuilt when the screen reappears over an
     * activity whose bar was replaced.
     */
    @CallSuper
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            if (rootView != null && actionBar != getActionBarCompat()){
                setupActionBar(rootView, savedState);
            }
        }
    }

    protected void removeVisibilityObserver(Observer<Boolean> observer) {
        visibilityData.removeObserver(observer);
    }

    /**
     * Returns null when the activity has no support action bar; that null is still cached, and
     * nothing is configured.
     */
    protected ActionBar setupActionBar(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return actionBar;
    }

    /**
     * Observers are bound to this fragment's lifecycle and stop receiving values once it is
     * destroyed; removeVisibilityObserver drops one earlier.
     */
    protected void observeVisibility(Observer<Boolean> observer) {
        visibilityData.observe(this, observer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same check as in onVisibilityChanged: setup reruns only after a view exists and the
        // activity's bar instance differs from the cached one.
        if (rootView != null && actionBar != getActionBarCompat()) {
            setupActionBar(rootView, savedState);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // diManager is set here, before the body of any subclass onCreate that reads it after
        // calling super.
        diManager = CrazyTalkerApplication.getDIManager(getActivity());
        layoutState = diManager.getRedrawTrigger();
        layoutState.getTrigger().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                // Argument order matters: end, start, step, middle and duration arrive in
                // logWindowInsets as left, top, right, bottom and duration.
                if (layoutState.isReady()) {
                    BaseFragment.this.logWindowInsets(layoutState.getEndValue(), layoutState.getStartValue(),
                            layoutState.getStep(), layoutState.getMiddleValue(),
                            layoutState.getDuration());
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden changes while paused are ignored; onResume works out visibility again instead.
        if (!paused) {
            new StringBuilder().append("screen ").append(getScreenTag()).append(" state ").append(hidden);
            // Only transitions are reported: hiding an already hidden screen or showing a visible
            // one does nothing.
            if (hidden && visibleState) {
                visibleState = false;
                onVisibilityChanged(visibleState);
            } else if (!hidden && !visibleState) {
                visibleState = true;
                onVisibilityChanged(visibleState);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before reporting so that a hidden change arriving during the pause is ignored.
        paused = true;
        new StringBuilder().append("screen ").append(getScreenTag()).append(" currently visible ").append(visibleState);
        // A pause reports hidden exactly once, and only if the screen was visible.
        if (visibleState) {
            visibleState = false;
            onVisibilityChanged(visibleState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        new StringBuilder().append("screen ").append(getScreenTag()).append(" visible ").append(isShownToUser());
        // Resume reports visible only if the screen is the dashboard's current fragment or a
        // showing dialog, so a resumed screen that is not current stays hidden.
        if (isShownToUser() && !visibleState) {
            visibleState = true;
            onVisibilityChanged(visibleState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for later action bar setup from onVisibilityChanged and onConfigurationChanged.
        rootView = view;
        savedState = savedInstanceState;
        setupActionBar(view, savedInstanceState);
    }

    protected abstract String getScreenTag();

    protected abstract void hideProgress();

    /**
     * Hook for subclasses to react to the trigger values forwarded from onCreate.
     */
    protected void logWindowInsets(int left, int top, int right, int bottom, int duration) {
        new StringBuilder().append("top ").append(top);
        new StringBuilder().append("bottom ").append(bottom);
        new StringBuilder().append("left ").append(left);
        new StringBuilder().append("right ").append(right);
        new StringBuilder().append("orientation ").append(duration);
    }

    /**
     * Uses postValue, so this may be called off the main thread; several values posted before
     * delivery collapse to the latest one.
     */
    protected void postVisibility(boolean visible) {
        visibilityData.postValue(visible);
    }

    protected DashboardActivity getDashboardActivity() {
        return (DashboardActivity) getActivity();
    }

    protected ActionBar getActionBarCompat() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * A status that is not an integer, such as "abc" or null, becomes code -1. If the lookup
     * itself throws, the response is built from that exception instead. Forbidden errors show no
     * toast.
     */
    protected void showErrorToast(String statusCode, String servicePath) {
        int code;
        try {
            code = Integer.parseInt(statusCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            code = -1;
        }
        ErrorResponse errorResponse;
        try {
            errorResponse = ErrorCodes.getErrorResponse(code);
        } catch (Exception ex) {
            errorResponse = ErrorCodes.getErrorResponse(ex);
        }
        if (!errorResponse.errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {
            ToastHelper.showToastWithDuration(getActivity(),
                    ResourceLookup.getInstance().getStringByName(errorResponse.errorCode),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Has three outcomes. A forbidden response clears the token, stored settings and cookies, with
     * no message. A failed profile list request shows a retry dialog. Anything else shows the
     * mapped error toast.
     */
    protected void handleError(String statusCode, String servicePath, RetryListener listener) {
        int code;
        try {
            code = Integer.parseInt(statusCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            code = -1;
        }
        ErrorResponse errorResponse;
        try {
            errorResponse = ErrorCodes.getErrorResponse(code);
        } catch (Exception ex) {
            errorResponse = ErrorCodes.getErrorResponse(ex);
        }
        if (errorResponse.errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {
            NAuth.getInstance().clearToken();
            //Clear the stored settings
            diManager.getPreferences().clearPreferences();
            diManager.getHttpClient().clearCookies();
        } else if (servicePath != null && !servicePath.isEmpty() &&
                servicePath.contains("/api/restricted/profile/list")) {
            // The dialog cannot be cancelled, so the user leaves it only through Retry, which
            // dismisses it before calling the listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(ResourceLookup.getInstance().getStringByName("error_profile_fetching"))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onRetry();
                            }
                        }
                    });
            // Shown only while a token exists, so a signed-out user gets neither the dialog nor a
            // retry.
            if (NAuth.getInstance().isTokenAvailable()) {
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            ToastHelper.showToastWithDuration(getActivity(),
                    ResourceLookup.getInstance().getStringByName(errorResponse.errorCode),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Unknown messages fall back to a generic toast, and a null response shows nothing;
     * hideProgress runs after either path.
     */
    protected void handlePreConditionError(PreConditionResponse response) {
        // checking if the failed reason is LIMIT-EXCEEDED
        if (response != null) {
            switch (response.msg) {
                case "LIMIT-EXCEEDED":
                    ToastHelper.showToastWithDuration(getActivity(),
                            getResources().getString(R.string.profile_limit_exceed),
                            Toast.LENGTH_LONG);
                    break;
                case "ANALYZED-TEXT-EMPTY":
                    ToastHelper.showToastWithDuration(getActivity(),
                            getResources().getString(R.string.analyzed_text_empty),
                            Toast.LENGTH_LONG);
                    break;
                default:
                    ToastHelper.showToastWithDuration(getActivity(),
                            getResources().getString(R.string.no_content_uri),
                            Toast.LENGTH_LONG);
                    break;
            }
        }
        hideProgress();
    }

    public boolean isSelectionMode() {
        return false;
    }

    public void onLoadStarted() {

    }

    public void onLoadFinished() {

    }

    /**
     * Clears the token and the stored session, then starts the launcher again, which shows the greeting.
     */
    protected void restartSignedOut() {
        // The token is cleared before the stored session, cache and preferences, and only then is
        // the dashboard started with logout_success set to true.
        NAuth.getInstance().clearToken();
        diManager.getPreferences().clearSession();
        diManager.getPreferences().clearCache();
        diManager.getPreferences().clearPreferences();
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        intent.putExtra("logout_success", true);
        startActivity(intent);
    }

    /**
     * Callback for the retry dialog in handleError; it is called after the dialog is dismissed,
     * and only when it is non-null.
     */
    public interface RetryListener {

        void onRetry();
    }
}
