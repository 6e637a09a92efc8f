/*
 * Shows the parent account screen. Cached name and email from preferences appear at once, then a
 * user-details request on every resume refreshes them and stores them. Taps on the name, the
 * change-password row and the policy links navigate to other screens. The delete row opens a
 * confirm dialog whose OK button shows the spinner and runs a request. Server replies reach
 * onSuccessfulResponse or onErrorResponse and are routed by type to handlers that hide the spinner
 * and show result dialogs. The fragment registers on the event bus when its view is created and
 * unregisters in onDestroy.
 */
package app.account2;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.screens.MessageDialog;
import app.ui.DebouncedClickListener;
import app.util.ScreenUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.requests.LogoutResponse;
import com.belvilio.kai.corella.responses.DeleteAccountResponse;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.ResetUsageResponse;
import com.belvilio.kai.corella.responses.SuccessResponse;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends OrientationAwareFragment {

    private Logger logger = Logger.forClass(AccountFragment.class);

    // general data
    private View rootView;
    /**
     * Only dismissed, in onPause and cleanup, and only when non-null.
     */
    private PopupWindow popupWindow;

    // ui
    private RelativeLayout rootContainer;
    /**
     * loadingView and the three views below are toggled as a group by showProgress and
     * hideProgress, so the spinner and the content are never visible together.
     */
    private View loadingView;
    private View titleBarView;
    private View contentView;
    private View signUpPolicyView;
    private TextView nameView;
    private TextView emailView;
    private TextView changePasswordView;
    private TextView deleteView;
    private ImageView overlayView;

    /**
     * Holds the most recent confirm dialog of any type so onPause can dismiss it; each new confirm
     * dialog replaces the reference.
     */
    private AlertDialog deleteDialog;
    /**
     * Holds the most recent result dialog, dismissed in onPause the same way as deleteDialog.
     */
    private AlertDialog resetDialog;

    private boolean isActive = false;

    /**
     * Type codes shared by showConfirmDialog and showResultDialog to pick the request and the
     * follow-up action. As final ints with constant initializers they are constant variables,
     * which is what lets them serve as switch case labels.
     */
    private final int resetSearchType = 1;
    private final int resetContentType = 2;
    private final int deleteAccountType = 0;

    @Override
    public String getScreenTag() {
        // Compared with the navigation wrapper's current screen tag, so error dialogs appear only
        // while this screen is in front.
        return "Account View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account_info,
                container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewCreated.
        BusProvider.getInstance().unregister(this);
    }


    @Override
    public void showProgress() {
        // Called just before a confirmed request runs. hideProgress undoes it in the error
        // handler, the failed-logout branch and the reset and delete handlers; onPersonResponse
        // never needs it because the details fetch does not show the spinner.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        titleBarView.setVisibility(View.GONE);
        signUpPolicyView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        titleBarView.setVisibility(View.VISIBLE);
        signUpPolicyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shouldBlockTimer(true);

        BusProvider.getInstance().register(this);

        rootContainer = view.findViewById(R.id.account_root_container);
        loadingView = view.findViewById(R.id.loading);
        titleBarView = view.findViewById(R.id.title_bar);
        contentView = view.findViewById(R.id.content);
        signUpPolicyView = view.findViewById(R.id.tv_sign_up_policy);

        overlayView = view.findViewById(R.id.overlay_effect);

        setChild(true);

        // init title bar
        initTitleBar(view);
        setTitle(getString(R.string.parent_account));

        // get person info
        AppPreferences personPreferences = AppPreferences.getInstance();

        // show name and email
        nameView = view.findViewById(R.id.name);
        emailView = view.findViewById(R.id.email);
        // Fills the fields from cached preferences first, so they show text before the
        // getUserDetails request started in onResume returns.
        showNameAndEmail(
                personPreferences.getDisplayName(),
                personPreferences.getPersonEmail()
        );

        changePasswordView = view.findViewById(R.id.change_password);
        // Each navigation tap calls onPauseToBackStack before asking the navigation wrapper for
        // the next screen; the name tap and both policy links keep the same order.
        changePasswordView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPauseToBackStack();
                NavigationWrapper.getInstance().showSubscriptionScreen();
            }
        }));

        // show details
        nameView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPauseToBackStack();
                NavigationWrapper.getInstance().showDetailScreen();
            }
        }));

        setupTermsLinks((TextView) view.findViewById(R.id.tv_sign_up_policy));

        deleteView = view.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the confirm dialog; the account is deleted only after OK is pressed
                // there.
                showConfirmDialog(deleteAccountType, getResources().getString(R.string.reset_delete_account_warning));
            }
        }));
    }


    /**
     * Turns the two policy phrases inside the terms_and_policy text into tappable links. Each
     * listener keeps its own last-click time, so a tap on one link does not block the other.
     */
    private void setupTermsLinks(TextView textView) {
        List<Link> links = new ArrayList<>();

        String terms = getResources().getString(R.string.terms_of_use);
        String privacy = getResources().getString(R.string.privacy_policy);

        Link privacyLink = ScreenUtils.createStyledLink(getActivity(), privacy, new Link.OnClickListener() {
            private int delayMillis = 1000;
            private long lastClickTime = 0;

            @Override
            public void onClick(String s) {

                // protect double click
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delayMillis) {
                    return;
                }

                onPauseToBackStack();
                // The timestamp is set only for accepted taps, so ignored taps do not extend the
                // window.
                lastClickTime = SystemClock.elapsedRealtime();

                NavigationWrapper.getInstance().showSettingsToggle(true, true);
            }
        });


        Link termsLink = ScreenUtils.createStyledLink(getActivity(), terms, new Link.OnClickListener() {
            private int delayMillis = 1000;
            private long lastClickTime = 0;

            @Override
            public void onClick(String s) {

                // protect double click
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delayMillis) {
                    return;
                }

                onPauseToBackStack();
                lastClickTime = SystemClock.elapsedRealtime();

                NavigationWrapper.getInstance().showSettingsToggle(false, true);
            }
        });


        links.add(privacyLink);
        links.add(termsLink);

        textView.setText(LinkBuilder.from(getActivity(), getResources().getString(R.string.terms_and_policy)).addLinks(links).build());
        // The movement method passes touches on the text to the link spans; without it taps would
        // not reach the listeners.
        textView.setMovementMethod(TouchableMovementMethod.getInstance());
    }

    private void showNameAndEmail(String displayName, String email) {
        nameView.setText(displayName);
        emailView.setText(email);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse){
        // Any IllegalStateException from hiding the spinner or showing the dialog is printed and
        // swallowed, so this callback does not crash the screen.
        try {
            hideProgress();
            // The same logout_error message is used for every failure and is shown only while this
            // screen is the current one.
            if(NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())){
                MessageDialog.create(getActivity(), getString(R.string.logout_error)).show(getFragmentManager(), "dialog");
            }
        }
        catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        }

    }


    public void onLogoutResponse(LogoutResponse logoutResponse){

        if(logoutResponse.isSuccess()) {

            // Clears the token and session, then checks that both really emptied (no token and
            // profile id 0) before sending the user to the welcome flow; otherwise nothing further
            // happens here.
            NAuth.getInstance().clearToken();
            AppPreferences.getInstance().clearSession();
            AppPreferences.getInstance().resetSession();

            if (NAuth.getInstance().getToken() == null && AppPreferences.getInstance().getProfileId() == 0) {
                NavigationWrapper.getInstance().showWelcomeFlow();
            }
        }else {

            hideProgress();

            if(NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())){
                MessageDialog.create(getActivity(), getString(R.string.logout_error)).show(getFragmentManager(), "dialog");
            }
        }
    }

    public void onDeleteAccountResponse(DeleteAccountResponse response) {
        // The result dialog for the delete type broadcasts the session-expired code when its OK is
        // pressed.
        hideProgress();
        showResultDialog(getResources().getString(R.string.reset_delete_success), deleteAccountType);
    }

    public void onPersonResponse(PersonResponse personResponse) {
        // Stores the fetched name and email, so the next onViewCreated shows them from
        // preferences, then updates the visible fields.
        AppPreferences.getInstance().setProfileName(personResponse.getPerson().getName());
        AppPreferences.getInstance().setPersonEmail(personResponse.getPerson().getEmail());
        showNameAndEmail(personResponse.getPerson().getName(), personResponse.getPerson().getEmail());
    }

    public void onResetUsageResponse(ResetUsageResponse response) {
        hideProgress();
        showResultDialog(getResources().getString(R.string.reset_content_success), resetContentType);
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps do not close it; only Cancel,
     * OK or onPause do. OK shows the spinner and starts the request chosen by type. A type outside
     * the three cases gives a dialog with just the title.
     */
    private void showConfirmDialog(final int type, String message) {

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        TextView title = new TextView(this.getActivity());
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(getResources().getString(R.string.delete_account));
        title.setTextSize(19);
        adb.setCustomTitle(title);

        String cancel = getResources().getString(R.string.cancel_action);

        switch (type) {

            case resetSearchType:

                adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            showProgress();
                            executeTask(new KaiRequestFactory().clearSearchHistory(0L));
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                break;

            case resetContentType:
                adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            showProgress();
                            executeTask(new KaiRequestFactory().resetUsage());
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                break;

            case deleteAccountType:
                adb.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            showProgress();
                            executeTask(new KaiRequestFactory().deleteAccount());
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                break;
        }

        // Stored so onPause can dismiss it if the fragment pauses while the dialog is open.
        deleteDialog = adb.create();
        deleteDialog.show();
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        // The checks run in order and the first matching type wins, so a response that is an
        // instance of several listed types goes to the earliest branch. Null and unlisted types
        // are ignored.
        if (response == null) {
            return;
        } else if (response instanceof PersonResponse) {
            onPersonResponse((PersonResponse) response);
        } else if (response instanceof LogoutResponse) {
            onLogoutResponse((LogoutResponse) response);
        } else if (response instanceof SuccessResponse) {
            onResetSearchResponse((SuccessResponse) response);
        } else if (response instanceof ResetUsageResponse) {
            onResetUsageResponse((ResetUsageResponse) response);
        } else if (response instanceof DeleteAccountResponse) {
            onDeleteAccountResponse((DeleteAccountResponse) response);
        }
    }

    public void onResetSearchResponse(SuccessResponse response) {
        hideProgress();
        showResultDialog(getResources().getString(R.string.reset_search_success), resetSearchType);
    }


    /**
     * OK behaves by type: a content reset or an account deletion dismisses the dialog and then
     * broadcasts the session-expired code, while a search reset or any other type only dismisses
     * it.
     */
    private void showResultDialog(String message, final int type) {
        resetDialog = new AlertDialog.Builder(getActivity()).create();
        resetDialog.setMessage(message);

        //listener for button click
        resetDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case resetSearchType:
                        dialog.dismiss();
                        break;
                    case resetContentType:
                        dialog.dismiss();
                        sendSessionExpiredBroadcast();
                        break;

                    case deleteAccountType:
                        dialog.dismiss();
                        sendSessionExpiredBroadcast();
                        break;

                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        resetDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches user details on every resume; the reply goes through onSuccessfulResponse to
        // onPersonResponse.
        executeTask(new KaiRequestFactory().getUserDetails());
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        // The same fetch runs when the screen comes back from the back stack, so a name or email
        // changed on another screen is shown.
        executeTask(new KaiRequestFactory().getUserDetails());
    }

    @Override
    public void onPause() {
        // Dialogs and the popup are closed before super.onPause, so none stays attached to the
        // window once the fragment pauses.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        if (resetDialog != null && resetDialog.isShowing()) {
            resetDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Broadcasts a 403 error code to the app's own receiver.
     */
    private void sendSessionExpiredBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.belvilio.kai.receiver");
        intent.putExtra("error_code", 403);
        // setPackage limits delivery to this app's package. When the fragment is detached,
        // getActivity() is null and nothing is sent.
        if (getActivity() != null) {
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
        }
    }

}
