/*
 * Lets the user pick a child's birth month and year from two spinners and turn an age filter on or
 * off for one stored profile. The profile is read from preferences using the id in the fragment
 * arguments, and its saved birth year-month preselects the spinners. Toggling the switch, or
 * pressing next, builds a partial profile (the id plus "YYYY-MM") and sends it to a view model
 * together with the switch state. The observer stores the returned profile, refreshes the age
 * description and, after next, opens a sub-screen. The spinners and the next button are disabled
 * while a request is pending.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.utils.UiHelper;

import app.viewmodels.ProfileStatusViewModel;
import app.ui.ToastHelper;
import app.resources.ResourceLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AgeRangeFragment extends OrientationFragment implements View.OnClickListener
{
    /**
     * Argument key under which callers of newInstance store the long profile id that onViewCreated
     * reads.
     */
    public static String CURRENT_PROFILE_ID_KEY = "current_profile_ID";

    private Bundle                          arguments;
    private Profile                         profile;

    private Toolbar                         toolbar;
    private TextView                        titleView;
    private View                            nextButton,
                                            loadingView;

    private ProfileStatusViewModel          viewModel;

    private AppCompatSpinner                monthSpinner,
                                            yearSpinner;
    private TextView                        descView;
    private SwitchCompat                    ageFilterToggle;
    private RelativeLayout                  contentLayout;

    private ArrayAdapter<String>            monthAdapter,
                                            yearAdapter;

    /**
     * Set only when next passes validation; the observer checks it to decide whether a successful
     * save should also navigate onward.
     */
    private boolean                         nextPressed;

    /**
     * Posted with a 300 ms delay from onActivityCreated and removed in onDestroy.
     */
    private Runnable                        refreshRunnable = this::refreshState;

    /**
     * Replaced in onCreate by the month_names array; setupSpinners adds these after a placeholder
     * entry, so month n sits at adapter position n.
     */
    private List<String>                    monthNames = new ArrayList<>();

    /**
     * Filled in onCreate, newest first, and shown after a placeholder entry at position 0.
     */
    private List<String>                    years = new ArrayList<>();

    public static AgeRangeFragment newInstance(Bundle arguments) {
        AgeRangeFragment fragment = new AgeRangeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }



    @Override protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    /**
     * Returns null while either spinner still shows its placeholder at position 0. Otherwise it
     * returns a profile holding only the current id and the birth year-month. The month number is
     * the month spinner's position, padded to two digits, so year "2015" with position 3 gives
     * "2015-03". It needs this.profile to be loaded already.
     */
    private Profile buildProfile() {
        if(monthSpinner.getSelectedItemPosition() > 0 &&
            yearSpinner.getSelectedItemPosition() > 0)
        {
            Profile profile = new Profile();

            String birthYearMonth = yearSpinner.getSelectedItem().toString() + "-" +
                    String.format(Locale.US, "%02d", monthSpinner.getSelectedItemPosition());

            profile.setId(this.profile.getId());
            profile.setBirthYearMonth(birthYearMonth);

            return profile;
        }
        else
        {
            return null;
        }
    }

    /**
     * Linear search by text; falls back to 0, the placeholder position, when the year is not
     * listed, for example a year before 2000.
     */
    private int indexOfYear(String year)
    {
        for(int i = 0; i < yearAdapter.getCount(); i++)
        {
            if(yearAdapter.getItem(i).equals(year))
            {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected String getScreenTag() { return "Age Range View"; }

    @Override
    protected void hideProgress() {
        // Reverses showProgress once a response arrives.
        loadingView.setVisibility(View.GONE);
        monthSpinner.setEnabled(true);
        yearSpinner.setEnabled(true);
        nextButton.setEnabled(true);
    }

    private void refreshState()
    {
        updateAgeText();
    }

    /**
     * Both listeners uncheck the age filter switch on any selection change, so a changed date has
     * to be confirmed by toggling again. The adapters are built here, after onCreate has filled
     * monthNames and years.
     */
    private void setupSpinners()
    {
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                ageFilterToggle.setChecked(false);
            }



            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        monthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        // Position 0 is this label; buildProfile treats it as no choice.
        monthAdapter.add(getString(R.string.month));
        monthAdapter.addAll(monthNames);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                ageFilterToggle.setChecked(false);
            }



            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        yearAdapter.add(getString(R.string.year));
        yearAdapter.addAll(years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
    }

    /**
     * Sends the built profile and the switch state only when both spinners have a real choice.
     * Otherwise validateInput has already shown the invalid date toast, and the switch is flipped
     * back to undo the toggle the user just made.
     */
    private void saveProfile()
    {
        if(validateInput(true))
        {
            Profile toSave = buildProfile();

            showProgress();

            viewModel.updateProfileStatus(toSave, ageFilterToggle.isChecked());
        }
        else
        {
            ageFilterToggle.setChecked(!ageFilterToggle.isChecked());
        }
    }

    /**
     * Called from onDestroy; reports the current date and switch state to the stats service, and
     * skips the report when no full date is selected.
     */
    private void logProfileStats()
    {
        Profile toSave = buildProfile();
        if(toSave != null)
        {
            KaiUserStatIntentService.startUpdateProfileAgeFilter(
                    getActivity(),
                    toSave,
                    ageFilterToggle.isChecked());
        }
    }

    /**
     * Syncs the switch with the profile, where any nonzero age range id counts as on. Ids 1 and 2
     * have their own labels; 0 and every other value show the all-kids text, which is inserted
     * into the description format string.
     */
    private void updateAgeText()
    {
        ageFilterToggle.setChecked(profile.getAgeRangeId() != 0);
        String ageRangeText = "";
        if(profile.getAgeRangeId() == 1)
        {
            ageRangeText = getString(R.string.under_six_years);
        }
        else if(profile.getAgeRangeId() == 2)
        {
            ageRangeText = getString(R.string.six_to_eight);
        }
        else
        {
            ageRangeText = getString(R.string.all_kids);
        }

        descView.setText(getString(R.string.age_filter_desc, ageRangeText));
    }

    /**
     * Splits "YYYY-MM" at the first hyphen. A month of "03" parses to 3, which is also its spinner
     * position because the placeholder takes 0. The year is found by its text through indexOfYear.
     */
    private void restoreBirthYearMonth()
    {
        if(profile != null && profile.getBirthYearMonth() != null)
        {
            String birthYearMonth = profile.getBirthYearMonth();
            if(birthYearMonth != null && !birthYearMonth.isEmpty())
            {
                String monthSubString = birthYearMonth.substring(birthYearMonth.indexOf("-") +1);

                String yearSubString = birthYearMonth.substring(0, birthYearMonth.indexOf("-"));
                monthSpinner.setSelection(Integer.parseInt(monthSubString));

                yearSpinner.setSelection(indexOfYear(yearSubString));
            }
        }
    }

    /**
     * A null from buildProfile means a spinner is still on its placeholder; with alert set, the
     * invalid date toast is shown as well.
     */
    private boolean validateInput(boolean alert)
    {
        Profile toSave = buildProfile();
        if(toSave == null)
        {
            if(alert)
            {
                ToastHelper.showToastWithDuration(
                        getActivity(),
                        getString(R.string.INVALID_DATE),
                        Toast.LENGTH_LONG);
            }

            return false;
        }
        return true;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated follows onViewCreated, so profile is already loaded when the delayed
        // refresh sets the switch and the description.
        handler.postDelayed(refreshRunnable, 300);
    }

    @Override public void onClick(View v) {
        if(v.getId() == R.id.back) {
            getDashboardActivity().goBack();
        } else if(v.getId() == R.id.next) {
            // saveProfile validates again; this check only guards setting nextPressed, so a
            // rejected date never arms navigation.
            if(validateInput(true))
            {
                nextPressed = true;
                saveProfile();
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the widths from dimension resources so the values for the new configuration
        // take effect on the existing views.
        contentLayout.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.age_range_view_width);
        nextButton.getLayoutParams().width = (int) getActivity().getResources().getDimension(R.dimen.parent_consent_btn_width);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onViewCreated and the observer, which read the profile id and the navigation
        // flags from it.
        arguments = getArguments();

        viewModel = ViewModelProviders.of(this).get(ProfileStatusViewModel.class);
        viewModel.getResponses().observe(this, profileObserver);
        monthNames = Arrays.asList(getResources().getStringArray(R.array.month_names));

        Calendar cal = Calendar.getInstance();
        // Counts down from the current year Y, giving Y, Y-1, … 2000.
        for(int i = cal.get(Calendar.YEAR); i >=2000; i--)
        {
            years.add(String.valueOf(i));
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_age_range, container, false);
    }

    @Override public void onDestroy() {
        // Drops any pending refresh before logging the final state.
        handler.removeCallbacks(refreshRunnable);
        logProfileStats();

        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            getDashboardActivity().goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(getString(R.string.select_age));

        // getLong returns 0 when the key is absent; buildProfile and updateAgeText both
        // dereference the profile loaded here.
        long profID = arguments.getLong(CURRENT_PROFILE_ID_KEY);
        profile = diManager.getPreferences().getProfileById(profID);

        nextButton = view.findViewById(R.id.next);
        // When the screen is opened from details, next is hidden and gets no listener, so only the
        // switch saves and nextPressed stays false.
        if(arguments.getBoolean("extra.from.details"))
        {
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            nextButton.setOnClickListener(this);
        }

        loadingView = view.findViewById(R.id.loading);

        monthSpinner = view.findViewById(R.id.month_spinner);
        yearSpinner = view.findViewById(R.id.year_spinner);

        setupSpinners();

        descView = view.findViewById(R.id.age_range_desc);
        // Default text, shown until refreshState replaces it with the profile's own range.
        descView.setText(getString(R.string.age_filter_desc, getString(R.string.all_kids)));

        ageFilterToggle = view.findViewById(R.id.age_filter_toggle);
        // The switch has already changed state when this click fires, so saveProfile sends the new
        // state, or flips it back when the date is incomplete.
        ageFilterToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveProfile();
            }
        });

        contentLayout = view.findViewById(R.id.content);

        // Must follow setupSpinners, because the selections are positions in its adapters.
        restoreBirthYearMonth();
    }

    /**
     * Pads the toolbar below the top inset and gives next a 20 dp margin on every side, with
     * insetBottom added to the bottom margin so the button stays clear of the system bar.
     */
    @Override protected void logWindowInsets(int insetLeft, int insetTop, int insetRight, int insetBottom, int insetOther) {
        super.logWindowInsets(insetLeft, insetTop, insetRight, insetBottom, insetOther);

        if(toolbar != null) {
            toolbar.setPadding(0, insetTop, 0, 0);
        }

        if(nextButton != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();

            layoutParams.setMarginStart((int) UiHelper.dpToPx(20f, getActivity()));
            layoutParams.setMarginEnd((int) UiHelper.dpToPx(20f, getActivity()));
            layoutParams.bottomMargin = (int) UiHelper.dpToPx(20f, getActivity()) + insetBottom;
            layoutParams.topMargin = (int) UiHelper.dpToPx(20f, getActivity());
            nextButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Blocks date entry and next while a request runs; the switch stays enabled.
     */
    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        monthSpinner.setEnabled(false);
        yearSpinner.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Progress is hidden first, for every response. On success the server's profile replaces the
     * local one, is persisted and refreshes the text, and after next the sub-screen receives the
     * profile id and any welcome-list flag. Server errors show a toast. For validation errors only
     * the first is shown, and only for birthYearMonth: its error code, with hyphens turned to
     * underscores (e.g. "too-young" to "too_young"), names the string resource that is looked up.
     */
    private Observer<ViewModelBaseResponse> profileObserver = new Observer<ViewModelBaseResponse>()
    {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse)
        {
            hideProgress();

            if (viewModelBaseResponse.response != null) {
                final com.belvilio.kai.corella.responses.profiles.SingleProfileResponse profileResponse =
                        (SingleProfileResponse) viewModelBaseResponse.response;

                profile = profileResponse.getProfile();

                diManager.getPreferences().saveProfile(profile);
                updateAgeText();

                if(nextPressed)
                {
                    Bundle extras = new Bundle();
                    extras.putLong("extra.profile.id", profile.getId());
                    if(arguments.getBoolean("extra.from.welcome.list"))
                    {
                        extras.putBoolean("extra.from.welcome.list", true);
                    }
                    getDashboardActivity().showSubFragment(extras);
                }
            } else if (viewModelBaseResponse.errorResponse != null) {
                showErrorToast(viewModelBaseResponse.errorResponse.errorCode, viewModelBaseResponse.errorResponse.requestUrl);
            }
            else if (viewModelBaseResponse.validationErrors != null &&
                    viewModelBaseResponse.validationErrors.size() > 0)
            {
                ValidationError error = viewModelBaseResponse.validationErrors.get(0);
                switch(error.errorField)
                {
                    case "birthYearMonth":
                        String id = error.errorCode.replace('-', '_');
                        String errorMessage = ResourceLookup.getInstance().getStringByName(id);
                        ToastHelper.showToastWithDuration(
                                getActivity(),
                                errorMessage,
                                Toast.LENGTH_LONG);
                        break;
                }
            }
        }
    };

}
