/*
 * Extends the rename form with a flag for hiding its back button and, after a successful save,
 * hands the saved profile on to the navigator.
 */
package app.account2;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.ui.fragments.settings.NameUpdateFragment;

import app.content.NavigationWrapper;

/**
 * The child-name step of the add-child wizard: the rename form, whose back button the wizard can
 * hide (back presses are then consumed, see NavigationWrapper.handleBackPress). Once the name is
 * saved the wizard goes on to the child's age range.
 */
public class ChildNameFragment extends NameUpdateFragment {
    private boolean backButtonHidden = false;

    /**
     * Read only in onViewCreated, so it must be set before the view is created to take effect.
     */
    public void setBackButtonHidden(boolean backButtonHidden) {
        this.backButtonHidden = backButtonHidden;
    }

    public boolean isBackButtonHidden() {
        return backButtonHidden;
    }

    @Override
    public String getScreenTag() {
        return "Child Name Setting View";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back.setVisibility(backButtonHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccessfulResponse(Object r) {
        // The form's own response handling runs first, then the navigation.
        super.onSuccessfulResponse(r);
        if (r instanceof SingleProfileResponse) {
            // Passes the profile from the reply; the type string goes as it stands, and
            // AgeRangeFragment hides Next only for "Old Child".
            NavigationWrapper.getInstance().showProfileType(((SingleProfileResponse) r).getProfile(), "New Child");
        }
    }
}
