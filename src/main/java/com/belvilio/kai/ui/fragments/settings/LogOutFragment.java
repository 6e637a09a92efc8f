/*
 * Logout screen. Tapping the button records a stats event, sends a logout request and shows
 * progress. When the LogoutResponse reports success, the auth token, session and preferences are
 * cleared, and the welcome flow opens only once the token reads null and the profile id reads 0.
 * On failure, progress is hidden, and an error dialog appears only if this screen is still the
 * current one. The Unbinder from onViewCreated is released in onDestroyView.
 */
package com.belvilio.kai.ui.fragments.settings;

import app.screens.BaseScreenFragment;
import app.screens.MessageDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.requests.LogoutResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.prefs.AppPreferences;

public class LogOutFragment extends BaseScreenFragment {
    /**
     * Kept so onDestroyView can release the view bindings; it stays null if the view was never
     * created.
     */
    Unbinder unbinder;

    @BindView(R.id.btn_logout)
    CircularProgressButton btnLogout;

    @Override
    public String getScreenTag() {
        return "Log Out View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_logout_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        setParentalScreen(true);
        setChild(true);
        shouldBlockTimer(true);
        initTitleBar(view);
        setTitle(getString(R.string.Logout));
    }

    @OnClick(R.id.btn_logout)
    public void proceedToLogout() {
        KaiUserStatIntentService.startLogin(getParentFragment().getActivity(), false, System.currentTimeMillis());
        executeTask(new KaiRequestFactory().logout());
        showProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null) unbinder.unbind();
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        // Null and any non-logout response are ignored.
        if(response == null || !(response instanceof LogoutResponse)) {
            return;
        }
        handleLogoutResponse((LogoutResponse) response);
    }

    public void handleLogoutResponse(LogoutResponse logoutResponse) {
        // On success, progress is not hidden; if either check after clearing fails, the screen
        // stays as it is with progress showing.
        if(logoutResponse.isSuccess()) {
            NAuth.getInstance().clearToken();
            AppPreferences.getInstance().clearSession();
            AppPreferences.getInstance().resetSession();
            AppPreferences.getInstance().clearPreferences();
            NAuth.getInstance().clear();
            if(NAuth.getInstance().getToken() == null &&
                    AppPreferences.getInstance().getProfileId() == 0)
            {
                NavigationWrapper.getInstance().showWelcomeFlow();
            }
        } else {
            hideProgress();
            // Comparing screen tags keeps the dialog from appearing over another screen the user
            // moved to while the request was pending.
            if(NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())) {
                MessageDialog dialog =
                        MessageDialog.create(getActivity(), getString(R.string.logout_error));
                dialog.show(getFragmentManager(), "dialog");
            }
        }
    }
}
