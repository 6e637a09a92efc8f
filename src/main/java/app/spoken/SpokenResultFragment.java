/*
 * Presents a spoken question-and-answer result as a screen: the question in the title bar, the
 * answer in a text view, a button that reads the answer aloud and a menu button. The model comes
 * from setSpokenResult or from saved state and is read in onViewCreated, which wires the buttons,
 * registers on the event bus and sizes the layout for the current orientation. Speech starts
 * automatically from onViewReady, onResume and back-stack resume through autoSpeakAnswer, which
 * does nothing once alreadySpoke is set; the bus callback onTTSComplete sets that flag and the
 * button's visibility. In parental mode the menu button opens an options menu with a browser
 * lookup of the question; otherwise it stops speech and opens the topic screen. Leaving through
 * onUp hands the question and answer to a content-action service, pops the back stack and stops
 * audio.
 */
package app.spoken;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.PopupMenu;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.SpokenResult;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.content.NavigationWrapper;
import app.events.ContentState;
import app.events.ViewReadyEvent;
import app.events.VisibilityState;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.resources.ResourceLookup;
import app.screens.BaseScreenFragment;
import app.tts.TtsSpeaker;
import app.ui.ContentPopupMenu;
import app.ui.DebouncedClickListener;
import app.util.FormatUtils;

/**
 * Content Type - WolframAlpha Spoken Result
 * This view shows the answer text and contains a TTS button.
 */
public class SpokenResultFragment extends BaseScreenFragment {

    private Logger logger = Logger.forClass(SpokenResultFragment.class);  // Logger

    /**
     * Bundle keys used by onSaveInstanceState and read back in onViewCreated, so a recreated
     * fragment keeps its model and does not speak the answer a second time.
     */
    private final String stateSpokenResultKey = "state_spoken_result";
    private final String stateAlreadySpokeKey = "state_already_spoke";

    // Data Model
    private SpokenResult spokenResult;
    /**
     * Set only from onTTSComplete and restored from saved state; while true, autoSpeakAnswer skips
     * speaking, but the TTS button still works.
     */
    private boolean alreadySpoke = false;

    // UI Controls
    private TextView answerText;
    private Button ttsButton;
    private AppCompatImageButton menuButton;
    private ContentPopupMenu optionsMenu;
    /**
     * Constant. Answers longer than this length get start-aligned text.
     */
    private final int maxShortAnswerLength = 100;
    /**
     * Only takes effect if set through setBlockTimer before onViewCreated, which passes it to
     * shouldBlockTimer once.
     */
    private boolean blockTimer;

    /**
     * The listener is wrapped in DebouncedClickListener, so rapid repeated taps do not queue
     * several speak calls.
     */
    private void setupTtsButton() {
        ttsButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button while speaking; it only reappears when a VisibilityState event
                // with isVisible true reaches onTTSComplete.
                ttsButton.setVisibility(View.INVISIBLE);
                GameConvoScreen.getInstance().stopAllInput();
                MusicPlayer.getInstance().stop();
                // Input, music and any current speech are stopped first so the answer is not
                // spoken over other audio.
                TtsSpeaker.getInstance().stop();

                // Same bracket stripping and speak call as autoSpeakAnswer, but without its
                // alreadySpoke and current-screen checks, so a tap always replays the answer.
                String sansBrackets = FormatUtils.stripBrackets(spokenResult.getAnswer());
                TtsSpeaker.getInstance().speak(sansBrackets);

            }
        }));
    }

    /**
     * Builds a fresh popup each time and keeps it in optionsMenu so onPause and onUp can dismiss
     * it.
     */
    private void showOptionsMenu(final View anchor) {
        optionsMenu = new ContentPopupMenu(anchor.getContext(), anchor, Gravity.CENTER_VERTICAL);
        optionsMenu.inflate(R.menu.video_option_menu);
        // The shared menu resource also has block and allow entries; they are hidden here, leaving
        // the browser entry as the only one this listener acts on.
        optionsMenu.getMenu().findItem(R.id.block).setVisible(false);
        optionsMenu.getMenu().findItem(R.id.allow).setVisible(false);


        optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MenuItem menuItem = item;
                if (menuItem.getItemId() == R.id.browser) {
                    // build the WolframAlpha query url from the question
                    String url = "";
                    try {
                        // The question is URL-encoded as UTF-8 into the query string, so spaces
                        // and symbols survive; url stays empty only if encoding throws.
                        url = "https://www.wolframalpha.com/input/?i=" + URLEncoder.encode(spokenResult.getQuestion(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // An empty url shows a non-cancelable dialog whose OK button only closes it.
                    if (url.isEmpty()) {
                        final AlertDialog.Builder baseDialog = new AlertDialog.Builder(anchor.getContext());
                        baseDialog.setMessage(ResourceLookup.getInstance().getStringByName("no_content_uri"))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog,
                                                        final int id) {

                                    }
                                });
                        final AlertDialog alert = baseDialog.create();
                        alert.show();
                    } else {
                        try {
                            if (!url.isEmpty()) {
                                final Intent viewIntent =
                                        new Intent("android.intent.action.VIEW",
                                                Uri.parse(url));
                                // Opens the query page with whichever app handles a VIEW intent;
                                // with no such app the catch below shows a toast instead of
                                // crashing.
                                getActivity().startActivity(viewIntent);

                            }
                        } catch (final ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(anchor.getContext(), anchor.getContext().getString(R.string.no_app_found), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                // Returning false for every item reports the click as not consumed.
                return false;
            }
        });
        optionsMenu.show();
    }

    public SpokenResultFragment() {
    }

    /**
     * Update the Title Bar with updated widget sizes and layout based on the view state.
     *
     * @param state 1 for portrait, 2 for landscape
     */
    private void updateTitleLayout(int state) {
        // Reads the title's current RelativeLayout params and edits them in place.
        RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) getTextViewTitle().getLayoutParams();
        int btnWidth = (int) getResources().getDimension(R.dimen.title_button_width);
        switch (state) {
            case 1: // portrait
                textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // Subtracts two button widths plus 100 from the first entry of getScreenSize();
                // for example 1080 with a 120 button width gives 1080 - 340 = 740.
                textViewParams.width = getScreenSize()[0] - (btnWidth + btnWidth + 100);
                // remove margin
                textViewParams.leftMargin = 0;

                // offset paddingLeft to reposition the Title text
                getTextViewTitle().setPaddingRelative(4, 0, 0, 0);
                break;
            case 2: // landscape
                // Landscape drops the RIGHT_OF rule and subtracts 200 instead of 100, so with the
                // same numbers the title is 640 wide; a state other than 1 or 2 changes nothing.
                textViewParams.removeRule(RelativeLayout.RIGHT_OF);
                textViewParams.width = getScreenSize()[0] - (btnWidth + btnWidth + 200);

                // offset paddingLeft to reposition the Title text

                getTextViewTitle().setPaddingRelative(2, 0, 0, 0);
                break;
        }


    }

    /**
     * Auto-speak fetched / launched answer
     */
    private void autoSpeakAnswer() {

        // Runs even when spokenResult is null, so the frog character stops talking on every call.
        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();

        // play answer
        if (spokenResult != null) {
            if (!TtsSpeaker.getInstance().isSpeaking() && !alreadySpoke) {
                // Speaks only while this fragment is the current screen, since the literal matches
                // getScreenTag; otherwise nothing is spoken and the flag is unchanged.
                if (NavigationWrapper.getInstance().getCurrentScreenTag().equals("Spoken Content View")) {
                    ttsButton.setVisibility(View.INVISIBLE);
                    GameConvoScreen.getInstance().stopAllInput();
                    MusicPlayer.getInstance().stop();

                    String sansBrackets = FormatUtils.stripBrackets(spokenResult.getAnswer());
                    TtsSpeaker.getInstance().speak(sansBrackets);
                }
            }
        }

    }

    /**
     * Apply the layout matching the current screen orientation
     */
    public void updateLayoutForOrientation() {
        if (getActivity() != null) {
            // Orientations other than landscape and portrait leave the layout unchanged.
            switch (getActivity().getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    applyLandscapeLayout();
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    applyPortraitLayout();
                    break;
            }
        }
    }

    public void setBlockTimer(boolean blockTimer) {
        this.blockTimer = blockTimer;
    }

    /**
     * Update width of TTS button and update Title Layout accordingly
     */
    public void applyLandscapeLayout() {
        // Landscape uses a fixed dimension for the TTS button width, while portrait scales it with
        // the screen.
        int newWidth = getResources().getDimensionPixelSize(R.dimen.wa_tts_btn_width);
        ViewGroup.LayoutParams params = ttsButton.getLayoutParams();
        params.width = newWidth;
        ttsButton.setLayoutParams(params);
        updateTitleLayout(2);
    }

    /**
     * Update width of TTS button and update Title Layout accordingly
     */
    public void applyPortraitLayout() {
        // 45 percent of the first getScreenSize() entry, truncated by the int cast; 1000 gives
        // 450.
        int newWidth = (int) (getScreenSize()[0] * 0.45);
        ViewGroup.LayoutParams params = ttsButton.getLayoutParams();
        params.width = newWidth;
        ttsButton.setLayoutParams(params);
        updateTitleLayout(1);
    }

    /**
     * Initialize the spokenResult data model
     *
     * @param spokenResult spoken result data model
     */
    public void setSpokenResult(SpokenResult spokenResult) {
        // Must be called before the view is created unless saved state supplies the model, because
        // onViewCreated reads the question and answer without a null check.
        this.spokenResult = spokenResult;
    }

    @Override
    public void cleanup() {
        // Stops any speech when the screen is cleaned up; onDestroyView does the same.
        TtsSpeaker.getInstance().stop();
    }

    @Override
    public String getScreenTag() {
        // Compared against by autoSpeakAnswer, onParentVerified and the topic screen navigation,
        // so changing it changes all three.
        return "Spoken Content View";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation
        updateLayoutForOrientation();

        // Format answer text accordingly
        if (spokenResult.getAnswer() != null && spokenResult.getAnswer().length() > maxShortAnswerLength) {
            centerAnswerText();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spoken_result, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewCreated, so bus events keep arriving until
        // destruction even after the view is gone.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        TtsSpeaker.getInstance().stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps a popup from outliving the paused screen.
        if (optionsMenu != null) {
            optionsMenu.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logger.debug("LC AWARE", "state == " + getAnimationViewModel().getAnimationState().getValue());

        // On a plain resume, speech starts only if the entry animation has completed and the
        // screen is not in the parental flow, where the options menu is shown instead.
        if (getAnimationViewModel().isEntryAnimationCompleted()  && !NavigationWrapper.getInstance().isParentalScreen()){
            autoSpeakAnswer();
        }
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();

        // Returning from the back stack clears leftover texts and tries to speak without the
        // entry-animation and parental checks used in onResume.
        GameConvoScreen.getInstance().clearTexts();
        autoSpeakAnswer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The model is stored as a Serializable, so SpokenResult must be serializable for this to
        // succeed.
        outState.putSerializable(stateSpokenResultKey, spokenResult);
        outState.putBoolean(stateAlreadySpokeKey, alreadySpoke);
        // The fragment's own keys are written before the superclass saves its state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        GameConvoScreen.getInstance().hideAllTexts();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the TTS button's selected state as the stored TTS preference.
        AppPreferences.getInstance().setTtsStatus(ttsButton.isSelected());
        GameConvoScreen.getInstance().resetTalkUi();
    }



    /**
     * Callback to signal that the TTS speaker completed. The visibility of the Auto Speak
     * button depends on it.
     *
     * @param event The Otto event
     */
    @Subscribe
    public void onTTSComplete(VisibilityState event) {
        logger.debug("Spoken", "tts completed");
        // The flag mirrors the event: a visible button means speech has finished, which also stops
        // further auto-speaking.
        alreadySpoke = event.isVisible();
        if (!event.isVisible()) {
            ttsButton.setVisibility(View.INVISIBLE);
        } else {
            ttsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUp() {
        // Dismisses the popup before navigating so it is not left attached to a removed view.
        if (optionsMenu != null) {
            optionsMenu.dismiss();
        }
        // Outside the parental flow, the question and answer are handed to the content-action
        // service before the back stack is popped.
        if (this.getActivity() != null && !isParentalScreen()) {
            KaiContentActionIntentService.startContentAction(this.getActivity(), spokenResult.getQuestion(), spokenResult.getAnswer());
        }

        NavigationWrapper.getInstance().popBackStack();
        // stop TTS if playing
        TtsSpeaker.getInstance().stop();

        // stop music.
        MusicPlayer.getInstance().stop();

        GameConvoScreen.getInstance().resetTalkUi();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Applies the value set through setBlockTimer; setting it later has no effect on this
        // view.
        shouldBlockTimer(blockTimer);
        // Saved state overrides any model passed through setSpokenResult.
        if (savedInstanceState != null) {
            spokenResult = (SpokenResult) savedInstanceState.getSerializable(stateSpokenResultKey);
            alreadySpoke = savedInstanceState.getBoolean(stateAlreadySpokeKey);
        }

        // Register to receive bus events
        try {
            // Registration failures are caught and printed so view setup continues, though the
            // @Subscribe callbacks will then not fire.
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        answerText = view.findViewById(R.id.text);

        // Mirrors the navigation-wide parental flag onto this screen so isParentalScreen in onUp
        // sees it.
        if (NavigationWrapper.getInstance().isParentalScreen()) {
            logger.info("setting parental screen");
            setParentalScreen(true);
        }
        ttsButton = view.findViewById(R.id.btn_tts);

        menuButton = view.findViewById(R.id.wa_menu_option);

        menuButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parental flag is re-read at click time, so a later onParentVerified event
                // changes what this button does.
                if (NavigationWrapper.getInstance().isParentalScreen()) {
                    showOptionsMenu(view);
                } else {
                    if( TtsSpeaker.getInstance().isSpeaking()){
                        TtsSpeaker.getInstance().stop();
                    }
                    // Speech is stopped before leaving, and the topic screen receives this
                    // screen's tag.
                    NavigationWrapper.getInstance().showTopicScreen(true, getScreenTag());
                }
            }
        }));

        setupTtsButton();

        initTitleBar(view);

        // Update Screen
        super.setTitle(spokenResult.getQuestion());
        answerText.setText(spokenResult.getAnswer());

        // Sizes the TTS button and title for the current orientation before the answer alignment
        // is set.
        updateLayoutForOrientation();

        // Format answer text
        if (spokenResult.getAnswer() != null && spokenResult.getAnswer().length() > maxShortAnswerLength) {
            centerAnswerText();
        }

    }

    @Override
    public void onViewExit() {
        super.onViewExit();
        // Clears the transitioning state with a delay when the view exits.
        GameConvoScreen.getInstance().clearTransitioningDelayed();
    }

    @Override
    public void onViewReady() {

        super.onViewReady();
        // Speaking happens before the ready event is posted, so listeners to ViewReadyEvent see
        // speech already started.
        autoSpeakAnswer();
        // Now ready, announce it on the bus
        BusProvider.getInstance().postToUIThread(new ViewReadyEvent());
    }

    @Subscribe
    public void onParentVerified(ContentState state) {
        if (state.getTitle() != null) {
            // Acts only for an event aimed at this screen's tag that is not completed; an event with
            // a null tag is ignored.
            if (!state.isCompleted() && state.getTitle().equals(getScreenTag())) {
                // Sets the parental flag both navigation-wide and on this screen, then opens the
                // menu anchored to the menu button without a tap.
                NavigationWrapper.getInstance().setParentalScreen(true);
                setParentalScreen(true);
                showOptionsMenu(menuButton);
            }
        }
    }

    public void centerAnswerText() {
        // Despite the method name, the text is aligned to the start edge and centered only
        // vertically.
        answerText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }
}
