/*
 * Shows one child's profile screen: its icon, its name, buttons for the child's settings, and
 * actions to reset search history or delete the profile. The shown Profile lives in the profile
 * field, and bindProfile also marks it as the current profile in AppPreferences; onDestroyView
 * clears that mark. Bus registration runs from onViewCreated to onDestroyView, so profile and
 * avatar events reach this screen only while its view exists. Parent-only buttons are enabled or
 * disabled on every resume, depending on whether NAuth holds a token. Network results from confirm
 * dialogs, the avatar update and the user-details fetch all come back through
 * onSuccessfulResponse, which dispatches them by result type.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.DeleteAccountResponse;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;
import com.squareup.otto.Subscribe;

import app.api.KaiRequestFactory;
import app.content.NavigationWrapper;
import app.events.AvatarChooseEvent;
import app.events.ProfileHolder;
import app.events.ProfileStore;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.ui.DebouncedClickListener;

public class ChildProfileFragment extends BaseScreenFragment implements View.OnClickListener
{
    private Logger logger = Logger.forClass(ChildProfileFragment.class);

    private boolean viewReady = false;

    private TextView resetSearchButton;
    private TextView deleteProfileButton;
    private TextView notLoggedInText;
    private TextView profileNameText;

    private AppCompatImageButton searchOptionsButton;
    private AppCompatImageButton blockButton;
    private AppCompatImageButton abilityButton;
    private AppCompatImageButton timerButton;
    private AppCompatImageButton activitiesButton;
    private AppCompatImageButton profileImageButton;

    /**
     * Holds the last confirm dialog built by showConfirmDialog, so that onPause can dismiss it
     * while it is showing.
     */
    private AlertDialog alertDialog;
    /**
     * Holds the last warning dialog, so that onResume can dismiss it.
     */
    private MessageDialog warnDialog;

    /**
     * The child shown here, set by setProfile or bindProfile or restored from the saved id. Each
     * navigation route and onSaveInstanceState read it at click or save time, so it must be
     * non-null before any of them run.
     */
    private Profile profile = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the child from the id that onSaveInstanceState wrote; without saved state the
        // field keeps whatever setProfile stored, or null.
        if(savedInstanceState != null)
        {
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregistering pairs with the register in onViewCreated, and clearing the current profile
        // means preferences no longer point at a child once this view is gone.
        BusProvider.getInstance().unregister(this);
        AppPreferences.getInstance().setCurrentProfile(null);
    }


    /**
     * A null response, or one without a profile, is ignored and leaves the current binding in
     * place.
     */
    private void handleProfileResponse(SingleProfileResponse profileResponse)
    {
        if(profileResponse != null && profileResponse.getProfile() != null)
        {
            bindProfile(profileResponse.getProfile());

            // The profile is bound here first and then wrapped in a ProfileStore for the bus;
            // ProfileStore is also the event type that onProfileSelectEvent listens for.
            ProfileStore profileStore = new ProfileStore();
            profileStore.setProfile(profileResponse.getProfile());
            BusProvider.getInstance().postToUIThread(profileStore);
        }
    }

    private void setNotLoggedInVisibility(int visibility)
    {
        notLoggedInText.setVisibility(visibility);
    }


    private void loadProfileIcon(String url)
    {
        // Both listener callbacks return false, which tells Glide the event is not consumed. Glide
        // then still applies the error drawable on failure and sets the loaded image on success.
        // RESULT caches the decoded, center-cropped result on disk rather than the source.
        Glide.with(getContext())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>()
                {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.ic_icon_child_profile_avatar)
                .centerCrop()
                .into(profileImageButton);
    }
    
    private void setProfileName(String name)
    {
        // The null check covers calls made before onViewCreated has found the text view.
        if(profileNameText != null)
        {
            // The name must be non-null; an empty one shows the placeholder text instead.
            if (!name.isEmpty())
                profileNameText.setText(name);
            else
                profileNameText.setText(getString(R.string.child_name_placeholder));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView limits the bus subscribers below to
        // the lifetime of this view.
        BusProvider.getInstance().register(this);

        logger.info("onCreateView");
        setParentalScreen(true);
        setChild(true);
        shouldBlockTimer(false);
        initTitleBar(view);

        // Applies the title layout for the current orientation; later orientation changes go
        // through onConfigurationChanged.
        if(getActivity() != null)
            adjustTitleLayout(getActivity().getResources().getConfiguration().orientation);

        setContentView(view, R.id.button_container);
        setProgressView(view, R.id.loading);

        searchOptionsButton = view.findViewById(R.id.search_options);
        abilityButton = view.findViewById(R.id.ability);
        blockButton = view.findViewById(R.id.block);
        timerButton = view.findViewById(R.id.timer);
        activitiesButton = view.findViewById(R.id.activities);

        resetSearchButton = view.findViewById(R.id.reset_search_history);
        // Reset and delete route into onClick, while the settings buttons get this fragment as
        // listener only in showParentControls.
        resetSearchButton.setOnClickListener(new DebouncedClickListener(this));

        deleteProfileButton = view.findViewById(R.id.delete_profile);
        deleteProfileButton.setOnClickListener(new DebouncedClickListener(this));

        profileImageButton = view.findViewById(R.id.profile_img);
        profileImageButton.setOnClickListener(new DebouncedClickListener(this));

        // Loads the icon early when a profile is already set and has a non-empty URL; bindProfile
        // below loads it again for the final profile.
        if(profile != null && !profile.getProfileIconUrl().isEmpty())
            loadProfileIcon(profile.getProfileIconUrl());

        notLoggedInText = view.findViewById(R.id.tv_menu_not_log_in);

        profileNameText = view.findViewById(R.id.tv_profile_name);
        // The listener reads the profile field when clicked, not now, so a later bindProfile
        // changes which child the name editor opens for.
        profileNameText.setOnClickListener(new DebouncedClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NavigationWrapper
                                .getInstance()
                                .showNameUpdate(profile);
                    }
                }));

        // On recreation the saved id is looked up again and the restored child is marked current,
        // replacing what onCreate restored.
        if(savedInstanceState != null)
        {
            long id = savedInstanceState.getLong("profile_id");
            profile = AppPreferences.getInstance().getProfileById(id);
            AppPreferences.getInstance().setCurrentProfile(profile);
        }

        // Binds the final profile, which must be non-null here: either set through setProfile
        // before display or restored above.
        bindProfile(profile);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        adjustTitleLayout(newConfig.orientation);
    }

    /**
     * Sizes the title between the two title buttons: its width is the first value of
     * getScreenSize() minus the button width twice. For example, 1080 with a button width of 144
     * gives 1080 - 144 - 144 = 792. Portrait also centers the title horizontally (-1 is
     * RelativeLayout's TRUE) and zeros its left margin, while landscape drops the RIGHT_OF anchor
     * instead. Any other orientation value leaves the params untouched.
     */
    private void adjustTitleLayout(int orientation)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getTextViewTitle().getLayoutParams();
        int titleMenuWith = (int) getResources().getDimension(R.dimen.title_button_width);

        switch (orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                params.width = getScreenSize()[0] - titleMenuWith - titleMenuWith;
                params.leftMargin = 0;
                getTextViewTitle().setPaddingRelative(2,0,0,0);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
            {
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.width = getScreenSize()[0] - titleMenuWith - titleMenuWith;
                getTextViewTitle().setPaddingRelative(2,0,0,0);
            }
            break;
        }
    }

    /**
     * Binds whichever profile the event carries; handleProfileResponse posts this same event type
     * after binding its own result.
     */
    @Subscribe
    public void onProfileSelectEvent(ProfileStore profile)
    {
        bindProfile(profile.getProfile());
    }

    /**
     * Marks the child current in preferences, stores it in the field and refreshes the icon and
     * name. The profile must be non-null, since its URL and name are read directly.
     */
    private void bindProfile(Profile profile)
    {
        AppPreferences pref = AppPreferences.getInstance();
        pref.setCurrentProfile(profile);

        setProfile(profile);

        loadProfileIcon(profile.getProfileIconUrl());
        setProfileName(profile.getName());
    }


    /**
     * Sets the title to the greetings string formatted with the name.
     */
    private void showGreeting(String name, String email)
    {
        String greetings = getString(R.string.greetings, name);

        setTitle(greetings);
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps do not close it; only OK or
     * the cancel button does. The caller creates the request before the dialog opens, so it
     * targets the child shown at click time. OK shows progress and runs the request, whose result
     * arrives in onSuccessfulResponse, which hides the progress again.
     */
    private void showConfirmDialog(String message, String title, IHttpRequest request)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        adb
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showProgress();
                        executeTask(request);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        // Stored so that onPause can dismiss it; each call replaces the reference to the previous
        // dialog.
        alertDialog = adb.create();
        alertDialog.show();

    }

    private void showWarnDialog(String message, String title)
    {
        warnDialog =  MessageDialog.createWithTitle(getActivity(), message, title);
        warnDialog.show(getFragmentManager(), "warn_dialog");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Dismisses a warning left over from an earlier visit before the controls are refreshed.
        if(warnDialog != null)
            warnDialog.dismiss();
        NAuth auth = NAuth.getInstance();
        // A stored token decides whether the parent controls are usable; since this runs on every
        // resume, a login or logout made elsewhere shows on return.
        if(auth.isTokenAvailable())
        {
            showParentControls();
        }
        else
            hideParentControls();
    }

    @Override
    public void onPause()
    {
        // Dismissed before super.onPause, so a confirm dialog is not left open over a paused
        // screen.
        if(alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onResumeFromBackStack()
    {
        setParentalScreen(true);
        NAuth auth = NAuth.getInstance();
        if(auth.isTokenAvailable())
        {
            // On return from the back stack with a token, user details are fetched again; the
            // PersonResponse then updates the stored name and email and the greeting title.
            IHttpRequest  request = new KaiRequestFactory().getUserDetails();
            executeTask(request);
            showParentControls();
        }
        else
            hideParentControls();
    }

    /**
     * Enables the five settings buttons with their active icons, routes their clicks into onClick,
     * hides the not-logged-in text and greets with the stored display name. An exception partway
     * through is only printed, leaving the buttons after it as they were.
     */
    private void showParentControls()
    {
        try
        {
            String name = getString(R.string.greetings, AppPreferences.getInstance().getDisplayName());
            setTitle(name);

            abilityButton.setEnabled(true);
            abilityButton.setImageResource(R.drawable.ic_icon_child_age);

            abilityButton.setOnClickListener(new DebouncedClickListener(this));

            searchOptionsButton.setImageResource(R.drawable.ic_iocn_search_selection);
            searchOptionsButton.setEnabled(true);
            searchOptionsButton.setOnClickListener(new DebouncedClickListener(this));

            blockButton.setEnabled(true);
            blockButton.setImageResource(R.drawable.ic_icon_blocked_content);
            blockButton.setOnClickListener(new DebouncedClickListener(this));

            timerButton.setEnabled(true);
            timerButton.setImageResource(R.drawable.ic_icon_child_timer);
            timerButton.setOnClickListener(new DebouncedClickListener(this));


            activitiesButton.setEnabled(true);
            activitiesButton.setImageResource(R.drawable.ic_icon_child_log);
            activitiesButton.setOnClickListener(new DebouncedClickListener(this));

            setNotLoggedInVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reverses showParentControls: disabled icons, no listeners (so taps do nothing), the
     * not-logged-in text shown and the title cleared. Reset, delete, the icon and the name keep
     * their listeners.
     */
    private void hideParentControls()
    {
        abilityButton.setImageResource(R.drawable.ic_icon_age_selction_disabled);
        abilityButton.setEnabled(false);
        abilityButton.setOnClickListener(null);

        blockButton.setImageResource(R.drawable.ic_iocn_blocked_videos_disabled);
        blockButton.setEnabled(false);
        blockButton.setOnClickListener(null);

        searchOptionsButton.setImageResource(R.drawable.ic_iocn_search_selection_disabled);
        searchOptionsButton.setEnabled(false);
        searchOptionsButton.setOnClickListener(null);

        timerButton.setEnabled(false);
        timerButton.setImageResource(R.drawable.ic_iocn_set_timer_disabled);
        timerButton.setOnClickListener(null);

        activitiesButton.setImageResource(R.drawable.ic_icon_activity_log_disabled);
        activitiesButton.setEnabled(false);
        activitiesButton.setOnClickListener(null);

        setNotLoggedInVisibility(View.VISIBLE);
        setTitle("");
    }

    /**
     * Stores the person's name and email in preferences, then greets with the name; the response
     * and its person must be non-null.
     */
    public void handlePersonResponse(PersonResponse personResponse)
    {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setProfileName(personResponse.getPerson().getName());
        preferences.setPersonEmail(personResponse.getPerson().getEmail());

        showGreeting(personResponse.getPerson().getName(),
                personResponse.getPerson().getEmail());
    }

    /**
     * On success the deleted child is posted on the bus as a ProfileHolder and the exit animation
     * is prepared. On failure nothing happens beyond the progress already hidden by
     * onSuccessfulResponse.
     */
    private void handleAccountDeleted(DeleteAccountResponse deleteAccountResponse)
    {
        if(deleteAccountResponse.getResponse().isSuccess())
        {
            ProfileHolder profileHolder = new ProfileHolder();
            profileHolder.setProfile(profile);
            BusProvider.getInstance().postToUIThread(profileHolder);
            getAnimationViewModel()
                    .prepareExitAnimation();
        }
    }

    @Override
    public void onViewReady()
    {
        viewReady = false;
    }

    @Override
    public void onSuccessfulResponse(Object result)
    {
        // Progress is hidden for every result, including null results or unrecognized types, which
        // get no further handling.
        hideProgress();

        if(result != null)
        {
            if(result instanceof PersonResponse)
                handlePersonResponse((PersonResponse) result);

            if(result instanceof SingleProfileResponse)
                handleProfileResponse((SingleProfileResponse) result);

            if(result instanceof DeleteAccountResponse)
                handleAccountDeleted((DeleteAccountResponse) result);
        }
    }

    @Override
    public String getScreenTag()
    {
        return "Child Details View";
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.timer:
                NavigationWrapper.getInstance().showProfileEditor(profile, true);
                break;
            case R.id.block:
                NavigationWrapper.getInstance().showBlockedList(profile);
                break;
            case R.id.delete_profile:
                // The child whose id matches the stored profile id cannot be deleted here and gets
                // a warning instead. Any other child gets a confirmation whose request already
                // carries its id.
                if(AppPreferences.getInstance().getProfileId().equals(profile.getId()))
                {
                    showWarnDialog(getString(R.string.default_profile_del_warning), getString(R.string.sorry));
                }
                else
                {
                    showConfirmDialog(
                            getResources().getString(R.string.delete_child_profile_warning),
                            getResources().getString(R.string.delete_profile),
                            new KaiRequestFactory().deleteProfile(profile.getId()));
                }
                break;
            case R.id.ability:
                // "Old Child" is passed as it stands.
                NavigationWrapper.getInstance().showProfileType(profile, "Old Child");
                break;
            case R.id.reset_search_history:
                // Clearing history also goes through a confirmation, so the request is sent only
                // when OK is pressed.
                showConfirmDialog(
                        getResources().getString(R.string.reset_search_warning),
                        getResources().getString(R.string.reset_account),
                        new KaiRequestFactory().clearSearchHistory(profile.getId()));
                break;
            case R.id.search_options:
                NavigationWrapper.getInstance().showSelectionScreen();
                break;
            case R.id.activities:
                NavigationWrapper.getInstance().showProfileDetail(profile);
                break;
            case R.id.profile_img:
                NavigationWrapper.getInstance().showAvatarPicker();
                break;
        }
    }

    @Override
    public void onUp()
    {
        super.onUp();
        // After the base up handling, the back stack is trimmed down to this screen and "Child
        // Profile List View".
        NavigationWrapper.getInstance().clearBackStackExcept(getScreenTag(), "Child Profile List View");
    }

    /**
     * Sends the chosen icon for the shown child; the SingleProfileResponse binds the saved profile.
     */
    @Subscribe
    public void onAvatarChooseEvent(AvatarChooseEvent event)
    {
        // The new URL is written into the profile before the request is built, so the update
        // carries it and the field already holds it.
        profile.setProfileIconUrl(event.getIcon().getImageUrl());
        // onSuccessfulResponse hides this again.
        showProgress();
        // Sent once the picker has closed: the user-details request of this screen's return
        // would otherwise cancel it.
        getView().post(() -> executeTask(new KaiRequestFactory().updateProfileNameAndIcon(profile)));
    }

    /**
     * Only replaces the field; preferences, the icon and the name stay as they were until
     * bindProfile runs.
     */
    public void setProfile(Profile profile)
    {
        this.profile = profile;
    }

    /**
     * Writes the profile id that onCreate and onViewCreated read back. Throws if profile is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("blah", true);
        outState.putLong("profile_id", profile.getId());
        AppPreferences.getInstance().noteProfile(profile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBeforeAnimationStart(boolean is_scaling_down)
    {
    }
}
