/*
 * Base for the wizard screens: it marks the screen as parental both when its view is created and
 * when it returns from the back stack.
 */
package parental.wizard;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.screens.BaseScreenFragment;

public class AddChildWizardFragment extends BaseScreenFragment {
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setParentalScreen(true);
    }

    /**
     * Re-applied on return, since another screen may have changed the parental setting in between.
     */
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        this.setParentalScreen(true);
    }

    public String getScreenTag() {
        return "Add Child Wizard View";
    }
}
