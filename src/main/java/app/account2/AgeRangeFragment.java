/*
 * Shows and saves one child's birth month and age filter for the profile passed to setProfile.
 * onViewCreated fills two spinners, preselects them from the profile's "YYYY-MM" value and shows
 * the current filter. Each click on the switch sends the spinner values with the switch's new
 * state. The reply is copied back into the held profile and shown again; a click without both
 * spinners set is undone and nothing is sent.
 */
package app.account2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.ui.ToastHelper;
import app.screens.BaseScreenFragment;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;

import java.util.Calendar;
import java.util.Locale;

/**
 * A child's birth month and year and the age filter. Switching the filter saves both; the reply's
 * range and birth month go into the given profile, which the opening screen holds too. Next goes
 * on to the timer step of the wizard; the "profile-type" argument "Old Child" (opened from the
 * child's profile) hides it.
 */
public class AgeRangeFragment extends BaseScreenFragment {
    /**
     * Shared by reference with whoever called setProfile; onSuccessfulResponse writes into this
     * object instead of replacing it, and it must be set before the view is created.
     */
    private Profile profile;
    private AppCompatSpinner monthSpinner, yearSpinner;
    private TextView descView;
    private SwitchCompat ageFilterToggle;

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public String getScreenTag() {
        return "Age Range View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_age_range, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setParentalScreen(true);
        setChild(true);
        initTitleBar(view);
        setTitle(getString(R.string.select_age));
        setProgressView(view, R.id.loading);

        View next = view.findViewById(R.id.next);
        // Arguments must be set; any profile-type other than exactly "Old Child", null included,
        // keeps Next visible.
        if ("Old Child".equals(getArguments().getString("profile-type"))) {
            next.setVisibility(View.GONE);
        } else {
            next.setOnClickListener(v -> NavigationWrapper.getInstance().showProfilePreferences(profile, true));
        }

        // Position 0 of each spinner is its prompt, so a month's position is its number.
        ArrayAdapter<String> months = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        months.add(getString(R.string.month));
        months.addAll(getResources().getStringArray(R.array.month_names));
        ArrayAdapter<String> years = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        years.add(getString(R.string.year));
        // Years run newest first: position 1 is the current year and the last position is 2000, so
        // a birth year outside that span has no entry.
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 2000; i--) {
            years.add(String.valueOf(i));
        }
        monthSpinner = view.findViewById(R.id.month_spinner);
        monthSpinner.setAdapter(months);
        yearSpinner = view.findViewById(R.id.year_spinner);
        yearSpinner.setAdapter(years);
        String birthYearMonth = profile.getBirthYearMonth();
        if (birthYearMonth != null && birthYearMonth.contains("-")) {
            // For a stored value whose month part is "07", parseInt gives 7, which is July's
            // position because the prompt sits at 0.
            monthSpinner.setSelection(Integer.parseInt(birthYearMonth.substring(birthYearMonth.indexOf("-") + 1)));
            // getPosition returns -1 for a year not in the list, and Math.max turns that into the
            // prompt.
            yearSpinner.setSelection(Math.max(0, years.getPosition(birthYearMonth.substring(0, birthYearMonth.indexOf("-")))));
        }

        descView = view.findViewById(R.id.age_range_desc);
        ageFilterToggle = view.findViewById(R.id.age_filter_toggle);
        ageFilterToggle.setOnClickListener(v -> saveProfile());
        showAgeRange();
    }

    /**
     * Sends the id, the "YYYY-MM" birth month and the filter state; without both a month and a
     * year it warns and flips the switch back.
     */
    private void saveProfile() {
        // Position 0 is the prompt on both spinners, so either one left there counts as unset.
        if (monthSpinner.getSelectedItemPosition() > 0 && yearSpinner.getSelectedItemPosition() > 0) {
            Profile toSave = new Profile();
            toSave.setId(profile.getId());
            toSave.setBirthYearMonth(yearSpinner.getSelectedItem() + "-"
                    + String.format(Locale.US, "%02d", monthSpinner.getSelectedItemPosition()));
            showProgress();
            // The click has already toggled the switch, so isChecked is the state the user asked
            // for.
            executeTask(new KaiRequestFactory().updateProfileAgeFilter(toSave, ageFilterToggle.isChecked()));
        } else {
            ToastHelper.showToastWithDuration(getActivity(), getString(R.string.INVALID_DATE), Toast.LENGTH_LONG);
            // Flips the switch back, since the click had already changed it and nothing was saved.
            ageFilterToggle.setChecked(!ageFilterToggle.isChecked());
        }
    }

    /**
     * Any nonzero age range id means the filter is on; 1 and 2 have their own text.
     */
    private void showAgeRange() {
        // setChecked does not fire the click listener, so redrawing here never sends another save.
        ageFilterToggle.setChecked(profile.getAgeRangeId() != 0);
        String ageRangeText = profile.getAgeRangeId() == 1 ? getString(R.string.under_six_years)
                : profile.getAgeRangeId() == 2 ? getString(R.string.six_to_eight) : getString(R.string.all_kids);
        descView.setText(getString(R.string.age_filter_desc, ageRangeText));
    }

    @Override
    public void onSuccessfulResponse(Object response) {
        hideProgress();
        if (response instanceof SingleProfileResponse) {
            Profile saved = ((SingleProfileResponse) response).getProfile();
            // Only the range id and birth month are copied; every other field of the held profile
            // is kept.
            profile.setAgeRangeId(saved.getAgeRangeId());
            profile.setBirthYearMonth(saved.getBirthYearMonth());
            showAgeRange();
        }
    }
}
