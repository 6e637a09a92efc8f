/*
 * Shows the first wizard step, titled "welcome", with no back control. Its single button opens
 * profile editing for the profile stored in AppPreferences, passing true as the second argument,
 * as the add-another-child flow does.
 */
package parental.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dd.CircularProgressButton;
import com.belvilio.kai.R;

import app.content.NavigationWrapper;
import app.prefs.AppPreferences;
import app.ui.DebouncedClickListener;

public class WelcomeWizardFragment extends AddChildWizardFragment {


    private CircularProgressButton addFirstChildButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setParentalScreen(true);
        initTitleBar(view);
        this.setTitle(getString(R.string.welcome));
        view.findViewById(R.id.back).setVisibility(View.GONE);

        addFirstChildButton = view.findViewById(R.id.btn_add_first_child);
        // Wrapped in DebouncedClickListener like the other wizard buttons.
        addFirstChildButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationWrapper.getInstance().showProfileEdit(AppPreferences.getInstance().getProfile(), true);
            }
        }));
    }
}
