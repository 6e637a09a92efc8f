/*
 * Runs the main heads-up screen. It binds the menu, profile and talk controls, and turns
 * conversation results and errors into audio prompts, navigation, search results or media
 * playback. onViewCreated must run first: it fills every view field, hands the view to the shared
 * GameConvoScreen singleton (kept in gameController) and creates the audio player that the result
 * handlers use. Bus subscriptions are active only between onResume and onPause, so profile,
 * time-up and verification events are handled only while the screen is resumed. onResume checks
 * three boolean flags, acts on each one that is set and then clears it.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.CorellaError;
import com.belvilio.kai.corella.models.CorellaResult;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.game.CorellaCallback;
import com.belvilio.kai.game.DialogueUtils;
import com.belvilio.kai.game.GameInteractor;
import com.belvilio.kai.ui.views.CustomFrameLayout;
import com.squareup.otto.Subscribe;

import app.api.CorellaConversation;
import app.clock.ClockController;
import app.content.NavigationWrapper;
import app.events.ActiveFlag;
import app.events.ContentState;
import app.events.ProfileItem;
import app.events.ProfileListResult;
import app.events.ProfileStore;
import app.events.TimeUpEvent;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.tts.TtsSpeaker;
import app.ui.DebouncedClickListener;
import app.ui.ToastHelper;
import app.util.ContentUrlResolver;
import app.util.FormatUtils;

/**
 * Acts as the result and error callback handed to GameConvoScreen.initialize, and as the
 * visibility listener of the menu frame layout.
 */
public class HudFragment extends Fragment implements CorellaCallback, CustomFrameLayout.VisibilityChangeListener {

    /**
     * Stays null until the last step of onViewCreated; the result and error handlers call
     * fetchAnimation on it, so they rely on the view having been created.
     */
    com.belvilio.kai.game.GameAssetManager audioPlayer;
    private Logger logger = Logger.forClass(HudFragment.class);
    private View menuContainerView;
    private AppCompatImageButton timeUpButton, channelsButton, searchButton, pibButton;
    /**
     * Each flag is read and reset in onResume; exceptionInBackground is set when initOnResume
     * throws, so the setup is retried on the next resume.
     */
    private boolean timeUpPending = false, needsRefresh = false, exceptionInBackground = false;
    private CustomFrameLayout menuContainer;
    private View loadingView;
    private View splashContainer;
    private TextView returnText, statusText, profileName;
    private AppCompatImageView backgroundImage, profileImage;
    private Button sayAgainButton;
    private ImageButton talkButton, cornerTalkButton;
    /**
     * Holds the same object that GameConvoScreen.getInstance() returns elsewhere in this class; it
     * is assigned in onViewCreated and used by the later handlers.
     */
    private com.belvilio.kai.game.GameConvoScreen gameController;
    private View favView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; scheduleCommand delays its runnables through it.
     */
    private Handler handler = new Handler();

    public HudFragment() {
    }

    /**
     * Set up profile view to setup current active profile on top.
     */
    private void setupProfileView(View view) {
        profileName = view.findViewById(R.id.tv_profile_name);
        profileImage = view.findViewById(R.id.profile_img_dashboard);
        // The overlay is shown on every tap, but the profile switcher opens only when an auth
        // token exists; the same tag string is matched in onParentVerified.
        profileImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.belvilio.kai.game.GameConvoScreen.getInstance().showAnimationOverlay();
                if (NAuth.getInstance().isTokenAvailable()) {
                    NavigationWrapper.getInstance().showMenuScreen("tag_show_profile_switcher");
                }
            }
        }));
    }

    /**
     * Picks an age-dependent not-found clip through getNotFoundPromptKey and plays it with the
     * "happy" animation.
     */
    private void playNotFoundPrompt() {
        String promptFile = getNotFoundPromptKey();
        audioPlayer.fetchAnimation(promptFile, "happy");
    }


    /**
     * Load avatar image into the profile view.
     */
    private void loadAvatar(String imageUrl) {
        logger.debug("AVATAR", " imageUrl:: " + imageUrl);
        // Both listener callbacks return false, so Glide still does its default work: on failure
        // it shows the error drawable, and on success it sets the image into profileImage.
        Glide.with(getContext()).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.ic_icon_child_profile_avatar).centerCrop().into(profileImage);
    }


    /**
     * Refreshes the header from one Profile: its icon URL goes to Glide and its name to the text
     * view.
     */
    private void showProfile(Profile profile) {
        loadAvatar(profile.getProfileIconUrl());
        profileName.setText(profile.getName());
    }

    /**
     * On profile selected, activate the profile.
     */
    private void onProfileSelected(ProfileItem profileItem) {
        // The session is cleared before the new profile is saved, so nothing from the old profile
        // carries over; the account's profile list, which the parent menu reads, is kept.
        String profileList = AppPreferences.getInstance().getProfileList();
        AppPreferences.getInstance().clearSession();
        // When no list was stored, nothing is restored. Otherwise the saved JSON string is parsed
        // back into AllProfileResponse with Gson and written again after the clear.
        if (profileList != null)
            AppPreferences.getInstance().setProfileList(new Gson().fromJson(profileList, AllProfileResponse.class));
        showProfile(profileItem.getProfile());

        // Saved only after clearSession, because clearing first would wipe the new active profile
        // and its index.
        AppPreferences.getInstance().saveActiveProfile(profileItem.getProfile());
        AppPreferences.getInstance().setProfileIdx(profileItem.getPosition());

        // Runs 2000 ms after onProfileSelectEvent stopped the clock; the pending flag is cleared
        // and the clock restarts for the newly active profile.
        com.belvilio.kai.game.GameConvoScreen.getInstance().clearPendingFlag();
        com.belvilio.kai.game.GameConvoScreen.getInstance().getGameInteractor().startClock();

    }

    /**
     * An age range of exactly 2 draws a random clip from the "NOTFOUND_CONFIRM_6-8" pool; any
     * other value, for example 1 or 3, uses the "NOTFOUND_CONFIRM_4-6" pool.
     */
    private String getNotFoundPromptKey() {
        String promptFile;
        Long age = AppPreferences.getInstance().getAgeRange();
        if (age == 2) {
            promptFile = DialogueUtils.pickRandomAudio("NOTFOUND_CONFIRM_6-8");
        } else {
            promptFile = DialogueUtils.pickRandomAudio("NOTFOUND_CONFIRM_4-6");
        }

        return promptFile;
    }


    /**
     * Hides the same two views as hideBackground2.
     */
    public void hideSplashScreen() {
        backgroundImage.setVisibility(View.GONE);
        splashContainer.setVisibility(View.GONE);
    }

    /**
     * Mirrors showDashboard: the menu and time-up button are hidden, the channel and search
     * buttons are shown, and the talk button returns to idle.
     */
    public void showGameMenu() {
        menuContainerView.setVisibility(View.GONE);
        timeUpButton.setVisibility(View.GONE);
        channelsButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);

        gameController.showTalkButtonIdle();
    }

    public void hideTalkButtons() {
        cornerTalkButton.setVisibility(View.GONE);
        talkButton.setVisibility(View.GONE);
    }

    /**
     * With a token, home or night is shown and the talk controls come back only while the timer is
     * still running. In either case the stack is reset to home and ActiveFlag(true) is posted.
     * Without a token, the welcome flow is shown instead.
     */
    public void initOnResume() {
        try {
            backgroundImage.setVisibility(View.GONE);

            if (NAuth.getInstance().isTokenAvailable()) {
                logger.debug("INIT STATUS OBSERVER", "if block");
                if (!ClockController.getInstance().isTimerEnded()) {
                    NavigationWrapper.getInstance().showHomeOrNight();
                    com.belvilio.kai.game.GameConvoScreen.getInstance().showTalkControls();
                }
                splashContainer.setVisibility(View.GONE);
                NavigationWrapper.getInstance().resetToHome();
                BusProvider.getInstance().postToUIThread(new ActiveFlag(true));
            } else {
                logger.debug("INIT STATUS OBSERVER", "else block");
                hideBackground2();
                NavigationWrapper.getInstance().resetToHome();
                ((GameInteractor) getActivity()).hideBackground();
                NavigationWrapper.getInstance().showWelcomeFlow();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exceptionInBackground = true;
        }
    }

    public void hideBackground2() {
        backgroundImage.setVisibility(View.GONE);
        splashContainer.setVisibility(View.GONE);
    }

    public boolean canGoBack() {
        return false;
    }

    /**
     * Returns true, so the back action is consumed, only when a conversation is active; the inputs
     * are reset and stopped first.
     */
    public boolean handleSpeechBack() {
        if (CorellaConversation.getInstance().isConvoActive()) {
            gameController.resetInputFieldsAndStop();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disables the four header controls, then runs the command after 1000 ms. For example,
     * scheduleCommand(121) keeps the buttons disabled for one second and then calls
     * startConversation.
     */
    public void scheduleCommand(final int command) {

        try {

            channelsButton.setEnabled(false);
            searchButton.setEnabled(false);
            pibButton.setEnabled(false);
            profileImage.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // The command is skipped while the password prompt is the current screen; a
                    // command other than the three listed also does nothing.
                    if (!"Password Prompt View".equals(NavigationWrapper.getInstance().getCurrentScreenTag())) {
                        // 123: talk button, 121: start conversation, 122: start listening
                        if (command == 123) {
                            gameController.onTalkButtonClick();
                        } else if (command == 121) {
                            gameController.startConversation();
                        } else if (command == 122) {
                            gameController.startListening();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        channelsButton.setEnabled(true);
                        searchButton.setEnabled(true);
                        pibButton.setEnabled(true);
                        profileImage.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Drops any stored pending result before the menu is shown, so a later handler does not act on
     * a stale result; the listening UI is shown only when animate is true.
     */
    public void resetHud(boolean animate) {
        com.belvilio.kai.game.GameConvoScreen.getInstance().storePendingResult(false, null, null);

        menuContainerView.setVisibility(View.VISIBLE);
        gameController.hideAllControls();
        gameController.showReturnText();
        hideStatusText();
        if (animate)
            com.belvilio.kai.game.GameConvoScreen.getInstance().showListeningUi();
    }

    /**
     * The true flag is passed through to showSearchQuery unchanged.
     */
    public void sendQuery(String query) {

        NavigationWrapper.getInstance().showSearchQuery(query, true);
    }

    /**
     * Like resetHud, it clears the pending result, but it leaves the controls and status text as
     * they are.
     */
    public void showMenuContainer() {
        menuContainerView.setVisibility(View.VISIBLE);

        com.belvilio.kai.game.GameConvoScreen.getInstance().storePendingResult(false, null, null);
    }

    /**
     * The dashboard state hides the menu, channel and search buttons and the favourites view, and
     * shows only the time-up button.
     */
    public void showDashboard() {
        menuContainerView.setVisibility(View.GONE);
        timeUpButton.setVisibility(View.VISIBLE);
        channelsButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        gameController.hideAllControls();
        favView.setVisibility(View.GONE);
    }

    /**
     * The controls are hidden before the splash appears, so the talk buttons do not show over it.
     */
    public void showSplash() {
        com.belvilio.kai.game.GameConvoScreen.getInstance().hideAllControls();
        splashContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCorellaError(final CorellaError error) {
        // getActivity() is read at call time, so the fragment has to be attached when an error
        // arrives.
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.belvilio.kai.game.GameConvoScreen.getInstance().storePendingResult(false, null, null);
                // The error is classified by lowercase substring. Only text containing both
                // "speech recognition engine error:" and "no recognition result" plays the
                // not-found prompt; every other error shows the connect_exception toast with
                // duration argument 1.
                if (error.toString().toLowerCase().contains("speech recognition engine error:")) {
                    if (error.toString().toLowerCase().contains("server sends error status")) {
                        ToastHelper.showToastWithDuration(getActivity(), getResources().getString(R.string.connect_exception), 1);
                    } else if (error.toString().toLowerCase().contains("no recognition result")) {
                        playNotFoundPrompt();
                    } else {
                        ToastHelper.showToastWithDuration(getActivity(), getResources().getString(R.string.connect_exception), 1);
                    }
                } else {
                    ToastHelper.showToastWithDuration(getActivity(), getResources().getString(R.string.connect_exception), 1);
                }
            }
        });
    }


    @Override
    public void onCorellaResult(CorellaResultBean corellaResultBean, CorellaResult result) {
        sayAgainButton.setVisibility(View.GONE);
        // "None" is compared without regard to case. Any other previous context falls to the last
        // branch, which plays media or audio only during an active conversation and otherwise does
        // nothing.
        if (corellaResultBean.getCorellaResponse().getPreviousContext().equalsIgnoreCase("None")) {
            if (CorellaConversation.getInstance().isConvoActive()) {
                // Emotion media takes priority; the response audio plays only when
                // playEmotionMedia reports that nothing started.
                boolean isMediaPlaying = CorellaConversation.getInstance().playEmotionMedia(corellaResultBean);
                if (!isMediaPlaying) {
                    audioPlayer.fetchAnimation(corellaResultBean.getCorellaResponse().getAudio(), "happy");
                }
                return;
            } else {
                switch (result.getAction()) {
                    case FIND_ANSWER:
                    case AMBIGUOUS_CONTENT:
                    case FIND_CONTENT:
                        // A search is shown only when both the content storage and its search
                        // params exist. A spoken answer, if present, is also read aloud through
                        // the text-to-speech speaker.
                        if (corellaResultBean.getContentStorage() != null &&
                                corellaResultBean.getContentStorage().getSearchParams() != null) {

                            audioPlayer.fetchAnimation(corellaResultBean.getCorellaResponse().getAudio(), "happy");
                            NavigationWrapper.getInstance().showSearchResults(result.getQuery(), corellaResultBean.getContentStorage().getSearchParams(), false, NavigationWrapper.getInstance().isParentalScreen());
                            if (corellaResultBean.getContentStorage().getSpokenResult() != null) {
                                logger.info("spoken result not null");
                                TtsSpeaker.getInstance().speak(corellaResultBean.getContentStorage().getSpokenResult().getAnswer());
                            }
                        } else {

                            String promptFile = getNotFoundPromptKey();
                            ((GameInteractor) getActivity()).playAsset(promptFile);
                        }

                        this.gameController.storePendingResult(false, null, null);
                        break;
                    case BLOCKED_TEXT:
                        // Blocked text is stored with the false flag but keeps the bean and
                        // result, unlike the find actions, which store nulls.
                        this.gameController.storePendingResult(false, corellaResultBean, result);
                        String promptFile = getNotFoundPromptKey();
                        if (promptFile != null) {
                            audioPlayer.fetchAnimation(promptFile, "happy");
                        }
                        break;
                    default:
                        String emo = corellaResultBean.getCorellaResponse().getEmo();
                        // The emo value is split on "=". For example, "video=clip1" gives
                        // ["video", "clip1"], and "clip1" is passed to ContentUrlResolver. A value
                        // without "=" gives one element and falls through to plain audio.
                        String[] split = FormatUtils.split(emo, "=");
                        if (split.length > 1 && (split[0].equalsIgnoreCase("video") ||
                                split[0].equalsIgnoreCase("image"))) {
                            switch (split[0]) {
                                case "video":
                                    String videoUrl = ContentUrlResolver.resolve(split[1]);
                                    // A null resolved URL skips playback, and in that case no
                                    // audio is played either.
                                    if (videoUrl != null) {
                                        com.belvilio.kai.game.GameConvoScreen.getInstance().showContentPlayback(null, true);
                                        com.belvilio.kai.game.GameConvoScreen.getInstance().getGameInteractor().ConvoPlayVideo(videoUrl);
                                    }
                                    break;
                                case "image":
                                    String imageUrl = ContentUrlResolver.resolve(split[1]);
                                    if (imageUrl != null) {
                                        com.belvilio.kai.game.GameConvoScreen.getInstance().showContentPlayback(null, true);
                                        com.belvilio.kai.game.GameConvoScreen.getInstance().getGameInteractor().ConvoShowImage(imageUrl);
                                    }
                                    break;
                            }


                        } else {
                            audioPlayer.fetchAnimation(corellaResultBean.getCorellaResponse().getAudio(), "happy");
                        }
                        // Only this path stores the pending result with the true flag.
                        this.gameController.storePendingResult(true, corellaResultBean, result);
                        break;
                }
            }
        } else {
            if (CorellaConversation.getInstance().isConvoActive()) {
                boolean isMediaPlaying = CorellaConversation.getInstance().playEmotionMedia(corellaResultBean);
                if (!isMediaPlaying) {
                    audioPlayer.fetchAnimation(corellaResultBean.getCorellaResponse().getAudio(), "happy");
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The visibility argument is not used; the frame's current visibility decides whether the
        // child menu fragment is shown or hidden.
        if (menuContainer.getVisibility() == View.VISIBLE) {
            gameController.showReturnText();
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_menu_container);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().show(fragment).commit();
            }
        } else {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_menu_container);
            if (fragment != null) {
                // commitAllowingStateLoss lets the hide go through even after the state has been
                // saved, where a plain commit would throw.
                getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
            // Runs only on the hidden path, so the game view resumes once the menu is out of the
            // way.
            gameController.getGameInteractor().setOnUnityPlayerResume();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Passes activity results on to whichever fragment NavigationWrapper reports as current, if
     * there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment currentScreen = NavigationWrapper.getInstance().getCurrentFragment();
        if (currentScreen != null) {
            currentScreen.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With retention off, the fragment is destroyed and rebuilt with its activity, so every
        // view field is bound again in onViewCreated.
        setRetainInstance(false);

    }

    /**
     * The corner and talk buttons are laid out again after a configuration change, for example a
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        com.belvilio.kai.game.GameConvoScreen.getInstance().layoutCornerButton();
        com.belvilio.kai.game.GameConvoScreen.getInstance().layoutTalkButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hud, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Routes a verified parent action by its title tag; a null title or an unknown tag does
     * nothing.
     */
    @Subscribe
    public void onParentVerified(ContentState contentState) {
        logger.info("onParentVerified main menu");
        if (contentState.getTitle() != null) {
            logger.info("onParentVerified in not null");
            switch (contentState.getTitle()) {
                case "tag_show_main_menu":
                    logger.info("tag show main menu");
                    NavigationWrapper.getInstance().showParentMenu();
                    break;
                case "tag_show_profile_switcher":
                    NavigationWrapper.getInstance().showProfileSwitcher();
                    break;
                case "tag_show_timer":
                    // The editor opens the current profile when one exists and falls back to the
                    // stored profile otherwise.
                    if (AppPreferences.getInstance().getCurrentProfile() == null) {
                        NavigationWrapper.getInstance().showProfileEditor(AppPreferences.getInstance().getProfile(), false);
                    } else {
                        NavigationWrapper.getInstance().showProfileEditor(AppPreferences.getInstance().getCurrentProfile(), false);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering first keeps bus events from reaching the controller once it has started
        // pausing.
        BusProvider.getInstance().unregister(this);
        gameController.onPause();
        super.onPause();
    }

    /**
     * Shows whichever returned profile has the stored id; with no match the header is left as it
     * is, and with duplicates the last match wins. The pending flag is cleared only on success.
     */
    @Subscribe
    public void onProfileListEvent(ProfileListResult result) {
        if (result.isSuccess()) {
            for (int i = 0; i < result.getResponse().getProfiles().length; i++) {
                Profile profile = result.getResponse().getProfiles()[i];
                if (profile.getId().equals(AppPreferences.getInstance().getProfileId())) {
                    showProfile(profile);
                }
            }

            com.belvilio.kai.game.GameConvoScreen.getInstance().clearPendingFlag();
        }
    }

    @Subscribe
    public void onProfileSelectEvent(final ProfileItem event) {

        // The clock is stopped and the overlay is shown at once; the profile switch itself runs
        // 2000 ms later on a new Handler, and onProfileSelected restarts the clock.
        com.belvilio.kai.game.GameConvoScreen.getInstance().getGameInteractor().stopClock();
        com.belvilio.kai.game.GameConvoScreen.getInstance().showAnimationOverlay();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onProfileSelected(event);
            }
        }, 2000);

        logger.debug("PROFILE_EVENT", "event value:: " + event.getPosition());
    }

    @Subscribe
    public void onProfileUpdateEvent(ProfileStore store) {
        // Only an update to the active profile refreshes the header; edits to other profiles are
        // ignored here.
        if (store.getProfile().getId().equals(AppPreferences.getInstance().getProfileId())) {
            showProfile(store.getProfile());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregister in onPause, and the speech output is set
        // again on every resume.
        BusProvider.getInstance().register(this);
        gameController.setSpeechOutput(this.audioPlayer);

        // A pending time-up ends the conversation with false, whereas a time-up event received
        // while resumed uses true.
        if (timeUpPending) {
            logger.debug("TIMEUP", "Show TIME UP EVENT");
            com.belvilio.kai.game.GameConvoScreen.getInstance().endConversation(false);
            timeUpPending = false;
        }

        if (needsRefresh) {
            NavigationWrapper.getInstance().resetToHome();
            needsRefresh = false;
        }

        if (gameController != null) {
            gameController.onResume();
        }
        // Retries the setup that failed in initOnResume; the flag is cleared after one attempt,
        // and a new failure sets it again.
        if (exceptionInBackground) {
            logger.debug("EIB", "found exception in background");
            initOnResume();
            exceptionInBackground = false;
        }

    }

    /**
     * Ends the conversation and stops any text-to-speech playback.
     */
    @Subscribe
    public void onTimeUpEvent(TimeUpEvent timeUpEvent) {
        logger.debug("TIMEUP", "Show TIME UP EVENT");
        com.belvilio.kai.game.GameConvoScreen.getInstance().endConversation(true);
        TtsSpeaker.getInstance().stop();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Navigation is attached to the menu container before anything else, because the later
        // steps in this method call into NavigationWrapper.
        NavigationWrapper.getInstance().attach(this.getActivity(), this, R.id.fragment_menu_container);

        menuContainerView = view.findViewById(R.id.fragment_menu_container);
        menuContainerView.setTag("menu_container");
        backgroundImage = view.findViewById(R.id.background_image);
        // Binds the same view id as menuContainerView, this time as CustomFrameLayout, so that
        // this fragment can listen for its visibility changes.
        menuContainer = view.findViewById(R.id.fragment_menu_container);
        menuContainer.setVisibilityChangeListener(this);
        loadingView = view.findViewById(R.id.loading);
        splashContainer = view.findViewById(R.id.splash_container);

        timeUpButton = view.findViewById(R.id.btn_time_up);
        timeUpButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                com.belvilio.kai.game.GameConvoScreen.getInstance().showAnimationOverlay();
                // The timer menu opens only when there is a token and the timer has ended;
                // otherwise the tap only shows the overlay.
                if (NAuth.getInstance().isTokenAvailable() && ClockController.getInstance().isTimerEnded())
                    NavigationWrapper.getInstance().showMenuScreen("tag_show_timer");
            }
        }));

        channelsButton = view.findViewById(R.id.channels);
        channelsButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                logger.debug("UNITY", "mu ha ha");
                com.belvilio.kai.game.GameConvoScreen.getInstance().showAnimationOverlay();
                NavigationWrapper.getInstance().showPlayerScreen();

            }
        }));

        searchButton = view.findViewById(R.id.search);
        searchButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                com.belvilio.kai.game.GameConvoScreen.getInstance().showAnimationOverlay();
                NavigationWrapper.getInstance().showFeedbackScreen();
            }
        }));

        pibButton = view.findViewById(R.id.pib);
        pibButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.belvilio.kai.game.GameConvoScreen.getInstance().showAnimationOverlay();
                // The character stops talking before the favourites list opens.
                gameController.getGameInteractor().stopFrogTalking();
                NavigationWrapper.getInstance().showFavoritesList();
            }
        }));

        setupProfileView(view);

        returnText = view.findViewById(R.id.returnText);
        statusText = view.findViewById(R.id.statusText2);
        statusText.setVisibility(View.GONE);

        sayAgainButton = view.findViewById(R.id.btn_say_that_again);
        favView = view.findViewById(R.id.fav);
        gameController = com.belvilio.kai.game.GameConvoScreen.getInstance();
        // The host activity is passed as GameInteractor, so it must implement that interface.
        gameController.initialize(getActivity(), view, (GameInteractor) getActivity(), this);
        talkButton = view.findViewById(R.id.talk_button);
        cornerTalkButton = view.findViewById(R.id.corner_talk_button);
        showSplash();
        com.belvilio.kai.game.GameConvoScreen.getInstance().showHomeUi();

        // The support screen is shown only on a fresh start, not when the state is being restored.
        if (savedInstanceState == null) {
            NavigationWrapper.getInstance().showSupportScreen();
        }

        // Created last; bus events and results that need it can arrive only after onResume
        // registers the fragment.
        this.audioPlayer = new com.belvilio.kai.game.GameAssetManager(getActivity());
    }

    public View getMenuContainerView() {
        return menuContainerView;
    }

    public void hideStatusText() {
        // INVISIBLE keeps the space of both texts in the layout while the controls are hidden.
        returnText.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        gameController.hideAllControls();
    }
}
