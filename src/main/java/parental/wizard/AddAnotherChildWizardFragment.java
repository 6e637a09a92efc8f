/*
 * Asks the parent whether to add another child. "Yes" requests a default profile, and its
 * SingleProfileResponse becomes the current profile and opens profile editing. "No" requests the
 * profile list, and a non-empty AllProfileResponse is saved, broadcast and followed by leaving the
 * wizard for the game with a greeting animation. Each request first calls showProgress (overlay
 * plus loading view), and the response handler calls hideProgress. Button widths depend on
 * orientation and are recomputed when the view is created and on each configuration change.
 */
package parental.wizard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dd.CircularProgressButton;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.game.DialogueUtils;
import com.belvilio.kai.game.GameConvoScreen;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.ProfileItem;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.ui.DebouncedClickListener;

public class AddAnotherChildWizardFragment extends AddChildWizardFragment {

    private Logger log = Logger.forClass(AddAnotherChildWizardFragment.class);

    private CircularProgressButton btnYes;
    private CircularProgressButton btnNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_add_another_child, container, false);
    }

    /**
     * The two checks are independent ifs rather than else-if. Any other response type is ignored
     * here, so progress stays visible for it.
     */
    @Override
    public void onSuccessfulResponse(Object object) {
        if (object instanceof SingleProfileResponse) {
            handleSingleProfile((SingleProfileResponse) object);
        }
        if (object instanceof AllProfileResponse) {
            handleAllProfiles((AllProfileResponse) object);
        }
    }

    /**
     * Progress is hidden before the check. On a null or empty profile array only the spinner goes
     * away and the screen stays put.
     */
    private void handleAllProfiles(AllProfileResponse response) {
        this.hideProgress();
        if (response.getProfiles() != null && response.getProfiles().length > 0) {
            AppPreferences.getInstance().saveProfiles(response.getProfiles());
            // Runs after saveProfiles, so the active profile it reads comes from preferences as
            // they stand after the save.
            postProfileUpdate();
            NavigationWrapper.getInstance().zoomInGame();
            GameConvoScreen.getInstance().resetTalkUi();
            // Removes fragments under this screen's tag, the same string returned by getScreenTag,
            // from the parent fragment.
            NavigationWrapper.getInstance().removeFragments(getScreenTag(), getParentFragment());
            getAssetManager().fetchAnimation(DialogueUtils.pickRandomAudio("GREETINGS"), "happy");
            getAnimationViewModel().prepareExitAnimation();
        }
    }

    /**
     * A null profile only hides progress and leaves this screen showing.
     */
    public void handleSingleProfile(SingleProfileResponse response) {
        this.hideProgress();
        if (response.getProfile() != null) {
            AppPreferences.getInstance().setCurrentProfile(response.getProfile());
            NavigationWrapper.getInstance().showProfileEdit(response.getProfile(), true);
        }

    }

    /**
     * Order matters here. The progress view is registered before any request can run, and
     * initViews must fill the button fields before bindClickListeners and updateButtonLayout
     * dereference them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setParentalScreen(true);

        this.setProgressView(view, R.id.loading);

        this.initViews(view);
        initTitleBar(view);
        this.setTitle(getString(R.string.add_child));
        // Hides the title bar's back control, so this step offers no way back.
        view.findViewById(R.id.back).setVisibility(View.GONE);

        bindClickListeners();

        updateButtonLayout();
    }

    private void initViews(View view) {
        btnYes = view.findViewById(R.id.btn_yes);
        btnNo = view.findViewById(R.id.btn_no);
    }

    private void bindClickListeners() {
        btnYes.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitYesChoice();
            }
        }));
        btnNo.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "No" path. Its result reaches onSuccessfulResponse as an AllProfileResponse.
                showProgress();
                KaiRequestFactory wsFac = new KaiRequestFactory();
                executeTask(wsFac.listProfiles());
            }
        }));
    }

    /**
     * The "Yes" path. Its result reaches onSuccessfulResponse as a SingleProfileResponse.
     */
    private void submitYesChoice() {
        showProgress();
        KaiRequestFactory wsFactory = new KaiRequestFactory();
        executeTask(wsFactory.createDefaultProfile());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateButtonLayout();

    }

    /**
     * With no attached activity nothing happens. An orientation other than portrait or landscape
     * hits the default case and leaves the widths unchanged.
     */
    private void updateButtonLayout() {
        if (getActivity() != null) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    applyProportionalButtonWidth();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    applyDefaultButtonWidth();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The width is 40% of the first element of getScreenSize(), truncated by the int cast. For
     * example 1080 gives 432 px and 1001 gives 400 px.
     */
    private void applyProportionalButtonWidth() {
        int[] screenSize = getScreenSize();
        int portraitModeWidth = (int) ((float) screenSize[0] * 0.4f);
        setButtonWidths(portraitModeWidth);
    }

    private void applyDefaultButtonWidth() {
        // getDimensionPixelSize converts the dimension resource to whole pixels. Despite the
        // variable name, this branch is the landscape one.
        int portraitModeWidth = getResources().getDimensionPixelSize(R.dimen.parent_consent_btn_width);
        setButtonWidths(portraitModeWidth);
    }

    /**
     * Both buttons get the same width. The casts require the buttons' parent to be a
     * ConstraintLayout, or a ClassCastException is thrown. setLayoutParams is called again so the
     * changed width is applied.
     */
    private void setButtonWidths(int portraitModeWidth) {
        final ConstraintLayout.LayoutParams yesParams = (ConstraintLayout.LayoutParams) btnYes.getLayoutParams();
        final ConstraintLayout.LayoutParams noParams = (ConstraintLayout.LayoutParams) btnNo.getLayoutParams();
        yesParams.width = portraitModeWidth;
        noParams.width = portraitModeWidth;
        btnYes.setLayoutParams(yesParams);
        btnNo.setLayoutParams(noParams);
    }

    /**
     * The loading view may be absent, so it is null-checked. The game overlay is shown regardless.
     */
    @Override
    public void showProgress() {
        GameConvoScreen.getInstance().showAnimationOverlay();
        if (this.getProgressView() != null) {
            this.getProgressView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the conversation screen's pending flag and hides the loading view if one was
     * registered.
     */
    @Override
    public void hideProgress() {
        GameConvoScreen.getInstance().clearPendingFlag();
        if (this.getProgressView() != null) {
            this.getProgressView().setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the active profile in a ProfileItem and posts it through the event bus for delivery on
     * the UI thread.
     */
    private void postProfileUpdate() {
        ProfileItem item = new ProfileItem();
        item.setProfile(AppPreferences.getInstance().getActiveProfile());
        BusProvider.getInstance().postToUIThread(item);
    }

    @Override
    public String getScreenTag() {
        return "Add Another Child Wizard View";
    }
}
