package app.account2;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belvilio.kai.ui.fragments.settings.NameUpdateFragment;

/**
 * The child-name step of the add-child wizard: the rename form, whose back button the wizard can
 * hide. While hidden, back presses are consumed (see NavigationWrapper.handleBackPress).
 */
public class ChildNameFragment extends NameUpdateFragment {
    private boolean backButtonHidden = false;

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
}
