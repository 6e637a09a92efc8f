/*
 * Displays search results under an editable, orientation-specific title bar with an autocomplete
 * input. Submitted queries and picked suggestions are passed to the parent HudFragment. A count
 * button reports the blocked items and, behind parental verification, opens them as a separate
 * list tagged restrictedTag. Initial responses to text searches are checked for a non-search
 * action, and any such action is handed back to HudFragment. Spoken results are kept in
 * pendingSpokenResult and retried on resume until a ViewReadyEvent clears them. The search view is
 * wired and content is loaded from onViewReady or on a UnityLoadedEvent. A few flags and the query
 * survive recreation through the saved bundle.
 */
package com.belvilio.kai.ui.fragments.list;

import app.events.ContentState;
import app.events.UnityLoadedEvent;
import app.events.ViewReadyEvent;
import app.immersive.ImmersiveMode;
import app.log.Logger;
import app.screens.HudFragment;
import app.tts.TtsSpeaker;
import app.ui.DebouncedClickListener;
import app.api.ContentApi;
import app.content.NavigationWrapper;
import app.suggest.SuggestionAdapter;
import app.callbacks.ProgressViewHolder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.R;
import com.belvilio.kai.UnityPlayerActivity;
import com.belvilio.kai.corella.models.CorellaResult;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.KaiSuggestion;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.contents.SpokenResult;
import com.belvilio.kai.corella.models.dialogues.CorellaActionType;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.events.ContentStatusEvent;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.GameInteractor;
import com.belvilio.kai.ui.utils.AnimationUtils;
import com.belvilio.kai.ui.viewmodels.AnimationStates;
import com.belvilio.kai.ui.views.autocomplete.KaiAutoCompleteTextView;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Locale;

public class SearchResultFragment extends BaseContentListFragment {
    private KaiAutoCompleteTextView searchInput;
    public static final int defaultCode = 0;
    private Button countButton;
    private String query;
    /**
     * Serves as both the navigation tag of the blocked-items list and the ContentState title that
     * onParentVerified matches to reopen that list.
     */
    private String restrictedTag = "tag_for_opening_restricted";
    /**
     * Set on every speakResult call. It is cleared when the recognizer is listening or when a
     * ViewReadyEvent arrives, and it is retried in onResume and onResumeFromBackStack.
     */
    private SpokenResult pendingSpokenResult;
    private Logger log = Logger.forClass(SearchResultFragment.class);
    private boolean fromTextSearch = false;
    private View rootView;
    /**
     * Ensures the "REMOVED" animation plays at most once. It is saved across recreation.
     */
    private boolean removedUttered = false;
    private boolean spokenResultShown = false;
    /**
     * Action taken from the last initial response of a text search. BLOCKED_TEXT hides the count
     * button and blanks the empty message.
     */
    private CorellaActionType actionType;
    private ImmersiveMode animationHelper;
    private LinearLayout titleBarStub;

    /**
     * Inflates the landscape or portrait title layout into the stub. Any other orientation value
     * inflates nothing.
     */
    private void updateTitleLayout() {
        if (getActivity() != null) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    inflateLayout(titleBarStub, R.layout.layout_title_editable_land);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    inflateLayout(titleBarStub, R.layout.layout_title_editable);
                    break;
            }
        }
    }

    /**
     * Rebuilds the title bar for the new orientation and rebinds the search view. The count is
     * refreshed only when the progress view is GONE, meaning no load is running. supportsGrid
     * always returns true here, so this branch always runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (supportsGrid()) {
            updateTitleLayout();
            setupSearchView();
            if (getProgressView().getVisibility() == View.GONE) {
                refreshCountButton();
            }
            initTitleBar(rootView);
        }
    }

    /**
     * Re-finds all widgets from rootView, so it can be called again after the title layout is
     * replaced. The input is refilled with the current query.
     */
    private void setupSearchView() {
        searchInput = rootView.findViewById(R.id.text_search);
        hideKeyboardAndFocus();
        searchInput.setCancelViewOverlap(rootView.findViewById(R.id.btn_cancel_txt));
        searchInput.setText(query);
        searchInput.setThreshold(0);
        searchInput.setAdapter(new SuggestionAdapter(getActivity()));
        searchInput.setLoadingIndicator((ProgressBar) rootView.findViewById(R.id.pb_loading_indicator));
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked suggestion replaces the input text, and a non-empty query is sent
                // through the parent fragment, which must be a HudFragment for the cast to
                // succeed.
                KaiSuggestion suggestion = (KaiSuggestion) parent.getItemAtPosition(position);
                searchInput.setText(suggestion.getText());
                SoftKeyboardManager.getInstance().hide(rootView);
                String query = searchInput.getText().toString();
                if (!query.isEmpty()) {
                    ((HudFragment) getParentFragment()).sendQuery(query);
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                String log = actionId + "";
                // Treats search, done, go, next and unspecified IME actions as a submit. A
                // whitespace-only query returns false, which leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    SoftKeyboardManager.getInstance().hide(rootView);
                    String query = searchInput.getText().toString();
                    if (query.trim().equals("")) {
                        return false;
                    }
                    ((HudFragment) getParentFragment()).sendQuery(query);
                    return true;
                }
                return false;
            }
        });

        countButton = rootView.findViewById(R.id.blocked_count);
        // Debounced so that repeated taps do not stack navigations. The list is opened with
        // restrictedTag, which onParentVerified recognises once the parent has been verified.
        countButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFocus();
                NavigationWrapper.getInstance().showSearchResultsList(query, getBlockedContentList(), restrictedTag);
            }
        }));
    }

    /**
     * Captures the old label first so a change can be detected. BLOCKED_TEXT hides the button,
     * zero items shows the "no blocked item" text, and otherwise a plural label is shown. For
     * example, a count of 3 uses the plural text for 3 and fades in over 500 ms if the label
     * differs from before.
     */
    private void updateCountButton() {
        String text = countButton.getText().toString();
        int count = getBlockedContentList().size();

        if (actionType != null && actionType == CorellaActionType.BLOCKED_TEXT) {
            setCountButtonState(false, null);
        } else if (count <= 0) {
            setCountButtonState(true, getResources().getString(R.string.no_blocked_item));
        } else {
            String countStr = getResources().getQuantityString(R.plurals.numberOfBlockedItem, count, count);
            setCountButtonState(true, countStr);
            countButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.link_text));

            if (!text.equals(countButton.getText().toString())) {
                Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
                animation1.setDuration(500);
                countButton.startAnimation(animation1);
            }

            // Plays the "REMOVED"/"happy" animation once, and only when TTS is silent and no
            // spoken result has been shown.
            if (!removedUttered && !TtsSpeaker.getInstance().isSpeaking() && !spokenResultShown) {
                removedUttered = true;
                setViewDescriptionAnimID("REMOVED", "happy");
            }
        }
    }

    /**
     * Disabling hides the button and leaves its text as it was.
     */
    void setCountButtonState(boolean enabled, String text) {
        if (enabled) {
            countButton.setVisibility(View.VISIBLE);
            countButton.setEnabled(true);
            countButton.setText(text);
        } else {
            countButton.setVisibility(View.GONE);
            countButton.setEnabled(false);
        }
    }

    @Override
    public String getListType() {
        return "search_result";
    }

    public void hideKeyboardAndFocus() {
        searchInput.clearFocus();
        SoftKeyboardManager.getInstance().hideComplete(searchInput);
    }

    @Override
    protected String getEmptyMessage() {
        if (actionType != null && actionType == CorellaActionType.BLOCKED_TEXT) {
            return "";
        }

        return super.getEmptyMessage();
    }

    public void setFromTextSearch(boolean fromTextSearch) {
        this.fromTextSearch = fromTextSearch;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void refreshCountButton() {
        updateCountButton();
    }

    @Override
    public String getRequestPath() {
        return ContentApi.getExploreAsyncUrl();
    }

    @Override
    public boolean supportsGrid() {
        return true;
    }

    /**
     * Does not call super. It clears texts, cancels the running task and resets navigation to the
     * home screen.
     */
    @Override
    public void onUp() {
        cleanup();
        cancelTask();
        NavigationWrapper.getInstance().resetToHome();
    }

    /**
     * Only text searches are examined. FIND_CONTENT, FIND_ANSWER and AMBIGUOUS_CONTENT keep the
     * list, while any other non-null action is wrapped with the response's storage and Corella
     * response and passed to HudFragment. actionType is stored in every text-search case, a null
     * action included.
     */
    @Override
    public void onInitialResponse(ContentResponse result) {
        if (fromTextSearch) {
            CorellaResult corResult = CorellaResult.fromContentRespomse(result);
            actionType = corResult.getAction();
            log.debug("textResult", String.valueOf(corResult.getAction()));
            if (corResult.getAction() != null && (corResult.getAction() != CorellaActionType.FIND_CONTENT && corResult.getAction() != CorellaActionType.FIND_ANSWER && corResult.getAction() != CorellaActionType.AMBIGUOUS_CONTENT)) {
                CorellaResultBean crb = new CorellaResultBean();
                crb.setContentStorage(result.getContentStorage());
                crb.setCorellaResponse(result.getCorellaResponse());

                HudFragment hudFragment = (HudFragment) getParentFragment();
                hudFragment.onCorellaResult(crb, corResult);
            }
        }
    }

    @Override
    public void onContentLoaded() {
        // Refreshes the count button as soon as the content has loaded.
        updateCountButton();
    }

    @Override
    public void onSafeEvent(ContentStatusEvent event) {
        log.debug("CP_TEST", "safe event received. " + event.getContentId());
        String contentId = event.getContentId();
        // Removes the content from the blocked list rather than from the adapter, then updates the
        // count.
        removeFromBlockedList(contentId);
        refreshCountButton();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        GameConvoScreen.getInstance().clearTexts();
    }

    /**
     * Stores the result first so it survives if this screen is not current. When the screen is
     * current and the recognizer is idle, the result is shown and the frog stops talking, and the
     * result stays pending until a ViewReadyEvent arrives. While listening, the result is dropped.
     * In both cases the count is refreshed.
     */
    @Override
    public void speakResult(SpokenResult result) {
        pendingSpokenResult = result;
        log.info("onSpokenResult Called");
        if (NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())) {
            searchInput.dismissDropDown();
            SoftKeyboardManager.getInstance().hide(rootView);
            if (!GameConvoScreen.getInstance().getSpeechRecognizer().isListening()) {
                NavigationWrapper.getInstance().showSpokenResult(result, NavigationWrapper.getInstance().isParentalScreen(), false);
                ((GameInteractor) getParentFragment().getActivity()).stopFrogTalking();
            } else {
                pendingSpokenResult = null;
            }
            updateCountButton();
        }
    }

    @Override
    public String getScreenTag() {
        return "Content List View";
    }

    /**
     * Leaving zooms the game in, fades the background in over 50 ms and shows the home UI.
     * Entering zooms out and hides the game during video.
     */
    @Override
    public void onBeforeAnimationStart(boolean leaving) {
        if (leaving) {
            NavigationWrapper.getInstance().zoomInGame();
            AnimationUtils.fadeIn(getBackgroundImageContainer().getDrawable().mutate(), 50);
            GameConvoScreen.getInstance().showHomeUi();
        } else {
            GameConvoScreen.getInstance().getGameInteractor().zoomOut();
            GameConvoScreen.getInstance().hideDuringVideo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_result_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the bus registration in onViewCreated. The background image is cleared and the
        // adapter items are dropped along with the view.
        BusProvider.getInstance().unregister(this);

        getBackgroundImageContainer().setImageResource(android.R.color.transparent);

        if (getContentAdapter() != null) {
            getContentAdapter().clearItems();
        }

    }

    /**
     * When shown again, the listening UI is restored and the activity zooms out. The activity must
     * be a UnityPlayerActivity for the cast.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            UnityPlayerActivity activity = (UnityPlayerActivity) getParentFragment().getActivity();

            if (activity != null) {
                GameConvoScreen.getInstance().showListeningUi();
                activity.zoomOut();
            }
        }
    }

    /**
     * Ignores null titles and completed states. The restricted tag reopens the blocked list in
     * parental mode, and any other title enables parental mode and defers to super.
     */
    @Override
    @Subscribe
    public void onParentVerified(ContentState state) {
        if (state.getTitle() != null && !state.isCompleted()) {
            if (state.getTitle().equals(restrictedTag)) {
                NavigationWrapper.getInstance().setParentalScreen(true);
                setParentalScreen(true);
                NavigationWrapper.getInstance().showSearchResultsList(query, getBlockedContentList(), restrictedTag);
            } else {
                NavigationWrapper.getInstance().setParentalScreen(true);
                setParentalScreen(true);
                GameConvoScreen.getInstance().showListeningUi();
                super.onParentVerified(state);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboardManager.getInstance().hide(rootView);
        // Re-enables immersive mode whenever the fragment pauses.
        animationHelper.enableImmersive();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSpokenResult != null) {
            speakResult(pendingSpokenResult);
        }
    }

    /**
     * Skips the listening-UI and zoom reset while an exit animation is pending, running or
     * finished, or when another screen is current. A pending spoken result is retried in every
     * case.
     */
    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        AnimationStates animationState = (AnimationStates) getAnimationViewModel().getAnimationState().getValue();
        if (animationState != AnimationStates.READY_FOR_EXIT_ANIMATION
                && animationState != AnimationStates.EXIT_ANIMATION_STARTED
                && animationState != AnimationStates.EXIT_ANIMATION_COMPLETED
                && NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())) {
            GameConvoScreen.getInstance().showListeningUi();
            GameConvoScreen.getInstance().getGameInteractor().zoomOut();
        }

        if (pendingSpokenResult != null) {
            speakResult(pendingSpokenResult);
        }
    }

    /**
     * These keys must match the ones read back in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_from_text_search", fromTextSearch);
        outState.putBoolean("key_spoken_result_shown", spokenResultShown);
        outState.putBoolean("key_removed_uttered", removedUttered);
        outState.putString("key_query", query);
    }

    /**
     * Marks the spoken result as shown, which also stops updateCountButton from playing the
     * "REMOVED" animation afterwards.
     */
    @Subscribe
    public void onSpokenContentShown(ViewReadyEvent event) {
        pendingSpokenResult = null;
        spokenResultShown = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    @Subscribe
    public void onUnityLoadedEventReceived(UnityLoadedEvent event) {
        log.debug("UNITY_CALL", "on loaded event received.");
        setupSearchView();
        GameConvoScreen.getInstance().getGameInteractor().zoomOut();
        GameConvoScreen.getInstance().hideDuringVideo();
        AnimationUtils.fadeOut(getBackgroundImageContainer().getDrawable().mutate(), 800);
        GameConvoScreen.getInstance().showListeningUi();
        loadContentOrFetch();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Flags and the query are restored before setChild and the default SearchParams read them.
        if (savedInstanceState != null) {
            fromTextSearch = savedInstanceState.getBoolean("key_from_text_search");
            spokenResultShown = savedInstanceState.getBoolean("key_spoken_result_shown");
            removedUttered = savedInstanceState.getBoolean("key_removed_uttered");
            query = savedInstanceState.getString("key_query");
        }

        // Registered here and unregistered in onDestroyView.
        BusProvider.getInstance().register(this);
        GameConvoScreen.getInstance().getGameInteractor().hideBackground();
        animationHelper = new ImmersiveMode(getActivity(), 3, 2);

        setBackgroundImageContainer(rootView);
        setRecyclerView(rootView.findViewById(R.id.recycler));
        setProgressView(rootView, R.id.loading);
        setMessageView(rootView.findViewById(R.id.message));
        setContentView(rootView, R.id.recycler);
        setParentModeDisableButton(rootView);
        setChild(fromTextSearch);
        titleBarStub = rootView.findViewById(R.id.title_bar_stub);
        updateTitleLayout();
        initTitleBar(rootView);
        setupRecyclerView();

        // Builds default params only when none are set yet: the current query, the device locale's
        // country and the single domain "all".
        if (getSearchParams() == null) {
            SearchParams params = new SearchParams();
            params.setQuery(query);
            params.setRegionCode(Locale.getDefault().getCountry());
            params.setSearchDomains(Collections.singletonList("all"));
            setSearchParams(params);

        }
    }

    /**
     * Passes this screen's tag and itself to NavigationWrapper.removeFragments, fades the
     * background out over 800 ms, then loads the content or fetches it.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();
        setupSearchView();
        log.info("clearing from onviewready searchResult " + query + " ");
        NavigationWrapper.getInstance().removeFragments(getScreenTag(), this);
        AnimationUtils.fadeOut(getBackgroundImageContainer().getDrawable().mutate(), 800);
        GameConvoScreen.getInstance().showListeningUi();
        loadContentOrFetch();
    }

    /**
     * Clears the input focus and keyboard before super handles the item click.
     */
    @Override
    public void onItemClick(View view, int position, ProgressViewHolder holder) {
        hideKeyboardAndFocus();
        super.onItemClick(view, position, holder);
    }
}
