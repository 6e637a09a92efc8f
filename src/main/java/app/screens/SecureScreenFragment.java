/*
 * Base for screens that may need a password session. Each visibility change either checks the
 * session, which asks the dashboard to show the password prompt when no session is active, or
 * locks the session when the screen hides; it then turns host navigation on or off and logs one
 * screen view. The prompt callbacks set awaitingSession, and the enable and disable methods switch
 * securityEnabled and the session's on-demand flag. The security, on-demand and stat-logged flags
 * survive recreation through the saved state. hasSession reports the on-demand flag, not whether
 * the session is active.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.activites.DashboardActivity;

import app.ui2.PasswordPromptFragment;

public abstract class SecureScreenFragment extends ResumableFragment implements PasswordPromptFragment.Callbacks {

    /**
     * Starts true; subclasses turn it off through disableSecurity, as ConversationFragment does in
     * onCreate.
     */
    private boolean  securityEnabled = true;
    private boolean  statLogged;
    /**
     * True once a session counts as verified for this screen; it gates host navigation and screen
     * logging.
     */
    private boolean  awaitingSession;
    /**
     * Set by a cancelled prompt so the next visible change skips checkSession; cleared on that
     * call.
     */
    private boolean  wasStopped;

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        String visibilityMessage = "screen " + getScreenTag() + " visibility " + visible + " security " + securityEnabled + " session " + diManager.session().isActive();
        // With AppConfig.clearSessionOnHide set, every visibility change, shown or hidden, clears
        // the session before the session check below runs, so a shown screen asks again.
        if (AppConfig.clearSessionOnHide) {
            diManager.session().clearSession();
        }
        // Example: after onCancelled sets wasStopped, the next visible change clears it and locks
        // the session instead of prompting again; hidden changes also lock a secured session.
        if (visible && !wasStopped) {
            checkSession();
        } else {
            wasStopped = false;
            if (securityEnabled) {
                diManager.session().lock();
            }
        }

        // Host navigation is managed after security flag update
        if (visible) {
            // Unsecured screens, or secured screens with a verified session, get host navigation
            if (!securityEnabled || (hasSession() && isAwaitingSession())) {
                enableHostNavigation();
            }
            // logScreenView logs at most once per screen because of statLogged.
            if (!isSecurityEnabled() || (isSecurityEnabled() && isAwaitingSession())) {
                logScreenView(getScreenTag());
            }
        } else {
            // When hidden, host navigation stays on only if the dashboard's current fragment is a
            // chat reached from a conversation.
            Fragment dashboardFragment = getDashboardActivity().getCurrentFragment();
            if (dashboardFragment instanceof DashboardChatFragment) {
                DashboardChatFragment chat = ((DashboardChatFragment)dashboardFragment);
                if (!chat.isFromConversation()) {
                    disableHostNavigation();
                }
            } else {
                disableHostNavigation();
            }
        }
    }

    @Override
    public void onPasswordVerified() {
        awaitingSession = true;
        logScreenView(getScreenTag());
    }

    /**
     * With no session, a new dashboard intent carrying "extra.access.denied" is started.
     */
    @Override
    public void onCancelled() {
        awaitingSession = false;
        wasStopped = true;
        if (!hasSession()) {
            showAccessDenied();
        }
    }

    /**
     * hasSession is read before on-demand is turned off, so navigation follows the previous
     * on-demand state.
     */
    public final void disableSecurity() {
        securityEnabled = false;
        awaitingSession = false;
        diManager.session().lock();
        if (hasSession()) {
            enableHostNavigation();
        }
        diManager.session().setOnDemand(false);
    }

    /*
     * Enables security on the on demand setting
     */
    public final void enableSecurity() {
        // Does nothing when already secured; otherwise checkSession may show the password prompt.
        if (!securityEnabled) {
            securityEnabled = true;
            awaitingSession = false;
            wasStopped = false;
            diManager.session().setOnDemand(true);
            checkSession();
        }
    }

    /*
     * Turns security back on with on demand security, reusing an active session if there is one
     */
    public final void setSecurityEnabled(boolean shouldSecure) {
        // A false argument goes to disableSecurity, so security is turned off.
        if (!shouldSecure) {
            disableSecurity();
        } else if (!securityEnabled) {
            securityEnabled = true;
            awaitingSession = true;
            wasStopped = false;
            diManager.session().setOnDemand(true);
            // Unlike enableSecurity, awaitingSession is set at once and no prompt is shown; an
            // active session is renewed, an inactive one locked.
            if (diManager.session().isActive()) {
                diManager.session().activate();
            } else {
                diManager.session().lock();
            }
        }
    }

    /**
     * Like setSecurityEnabled, but the caller picks the on-demand flag and the session is locked
     * either way.
     */
    public final void setSecurityEnabledOnDemand(boolean shouldSecure,boolean onDemand) {
        if (!shouldSecure) {
            disableSecurity();
        } else if (!securityEnabled) {
            securityEnabled = true;
            awaitingSession = true;
            wasStopped = false;
            diManager.session().setOnDemand(onDemand);
            diManager.session().lock();
        }
    }

    protected boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public boolean hasSession() {
        return diManager.session().isOnDemand();
    }

    protected boolean isAwaitingSession() {
        return awaitingSession;
    }

    protected void showAccessDenied() {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        intent.putExtra("extra.access.denied", true);
        startActivity(intent);
    }

    /**
     * statLogged becomes true even for a null tag, so a screen whose tag is null logs nothing on
     * this or later calls.
     */
    protected void logScreenView(String screenTag) {
        if (!statLogged && screenTag != null) {
            KaiUserStatIntentService.startLogNavigation(getActivity(), System.currentTimeMillis(), screenTag);
        }
        statLogged = true;
    }

    protected void enableHostNavigation() {
        getDashboardActivity().setNavigationEnabled(true);
    }

    protected void disableHostNavigation() {
        getDashboardActivity().setNavigationEnabled(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy.
        getDashboardActivity().addListener(this);
        if (getArguments() != null) {
            // The arguments can mark the view as already logged; saved state can only add to that,
            // since the two are ORed.
            statLogged = getArguments().getBoolean("activity.sent");
        }
        if (savedInstanceState != null) {
            statLogged = statLogged || savedInstanceState.getBoolean("activity.sent");
            securityEnabled = savedInstanceState.getBoolean("security");
            diManager.session().setOnDemand(savedInstanceState.getBoolean("onDemand"));
        }
    }

    @Override
    public void onDestroy() {
        getDashboardActivity().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("security", securityEnabled);
        outState.putBoolean("onDemand", diManager.session().isOnDemand());
        outState.putBoolean("activity.sent", statLogged);
        String saveMessage = "screen " + getScreenTag() + " save security " + securityEnabled;
        super.onSaveInstanceState(outState);
    }

    /**
     * Reports true when a secured screen has no active session; the prompt is shown only if the
     * dashboard can change fragments, but true is reported either way.
     */
    private final boolean checkSession() {
        if (securityEnabled) {
            if (!diManager.session().isActive()) {
                awaitingSession = false;
                if (getDashboardActivity().canChangeFragment()) {
                    getDashboardActivity().showPasswordPrompt();
                }
                return true;
            } else {
                // The password may have been verified from another screen
                diManager.session().activate();
                awaitingSession = true;
            }
        }
        return false;
    }

    public void setOnDemand(boolean onDemand) {
        diManager.session().setOnDemand(onDemand);
    }
}
