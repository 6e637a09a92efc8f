/*
 * Signs the user out from a single button. A press records a stats event through
 * KaiUserStatIntentService, shows progress and asks FeedViewModel for a feed load. The observer
 * treats any non-null payload as success: it sets the static loggedOut flag and calls
 * restartSignedOut. An error reply instead shows an alert that cannot be cancelled. Inset handling
 * pads the toolbar and lifts the button above the bottom inset.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.viewmodels.FeedViewModel;

public class LogoutFragment extends OrientationFragment implements View.OnClickListener {

    private Toolbar toolbar;
    private FeedViewModel viewModel;
    private TextView titleView;
    private View loadingView;
    private View logoutButton;
    /**
     * Static, so the value is shared by every instance and outlives this fragment. It is set to
     * true on success and never cleared in this class.
     */
    public static boolean loggedOut;
    /**
     * hideProgress runs before the branch, so the button is enabled again whether the reply is a
     * success or an error.
     */
    private Observer<ViewModelBaseResponse> logoutObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            if (null != response.response) {
                loggedOut = true;
                restartSignedOut();
            } else if (null != response.errorResponse) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.logout_error))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Log Out View";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
        logoutButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_logout) {
            proceedToLogout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logoutButton.getLayoutParams().width = (int) getActivity().getResources()
                .getDimension(R.dimen.control_width);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment. The observer follows the fragment's lifecycle,
        // so replies that arrive while the fragment is stopped are delivered when it starts again.
        viewModel = ViewModelProviders.of(this).get(FeedViewModel.class);
        viewModel.getResponses().observe(this, logoutObserver);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_logout_view, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.Logout));
        logoutButton = view.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        loadingView = view.findViewById(R.id.loading);
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int bottomForKeyboard) {
        super.logWindowInsets(left, top, right, bottom, bottomForKeyboard);
        if (null != toolbar) {
            toolbar.setPadding(0, top, 0, 0);
        }

        if (null != logoutButton) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logoutButton.getLayoutParams();
            params.bottomMargin = (int) (UiHelper.dpToPx(15f, getActivity())) + bottom;
            logoutButton.setLayoutParams(params);
        }
    }

    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        logoutButton.setEnabled(false);
    }

    /**
     * The stats call runs first with false and the current time in milliseconds. Progress is then
     * shown before loadFeed, so the observer's hideProgress is always preceded by a matching
     * showProgress.
     */
    public void proceedToLogout() {
        KaiUserStatIntentService.startLogin(getActivity(), false, System.currentTimeMillis());
        showProgress();
        viewModel.loadFeed();
    }
}
