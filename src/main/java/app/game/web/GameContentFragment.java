/*
 * Shows one game from a Content item in a WebView, lets a parent mark restricted content safe, and
 * reports watch time and favourite changes when the view goes away. The content must be supplied
 * through setContent, or restored from saved state, before onViewCreated. onViewCreated wires the
 * buttons, configures the WebView with a GameWebViewClient that calls back through
 * GameLoadListener, and creates the watch timer; onViewReady then loads the URL. Lifecycle
 * callbacks pass sound back and forth between this screen and the app's music player and start and
 * stop the watch timer. Safe-marking goes out through an intent service and returns as a
 * ContentSafeListAddEvent on the event bus, which is registered in onViewCreated and unregistered
 * in onDestroyView.
 */
package app.game.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.events.ContentSafeListAddEvent;
import com.belvilio.kai.events.ContentStatusEvent;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import app.content.NavigationWrapper;
import app.events.ContentState;
import app.log.Logger;
import app.screens.BaseScreenFragment;
import app.ui.ContentPopupMenu;
import app.ui.DebouncedClickListener;
import app.ui.ToastHelper;
import app.util.WatchTimer;

public class GameContentFragment extends BaseScreenFragment implements GameLoadListener {

    /**
     * Confirmation dialog from showSafeConfirmationDialogMessage; kept so that onPause and
     * onResume can dismiss it.
     */
    private AlertDialog confirmDialog;
    /**
     * Last popup built by showMoreMenu; dismissed on pause and on up navigation.
     */
    private ContentPopupMenu popupMenu;
    /**
     * Id of the content last sent for safe-listing or unblocking in handleSafeContent;
     * markContentSafe puts it on the SAFE event.
     */
    private String lastContentId;


    private Logger logger = Logger.forClass(GameContentFragment.class);

    @Override
    public String getScreenTag() {
        return "Game Content View";
    }

    /**
     * requestedContent is the game being shown and must be non-null by onViewCreated.
     * fetchedContent is only saved and restored here. contentCopy is the snapshot built in
     * recordWatchSession for the outgoing events.
     */
    private Content requestedContent, fetchedContent, contentCopy;

    /**
     * Bundle keys under which onSaveInstanceState stores the two contents for onViewCreated to
     * read back.
     */
    private final String fetchedStateKey = "state_fetched_content";
    private final String requestedStateKey = "state_requested_content";
    /**
     * Set when the view is created; sent as the last-watched time and as the session start when
     * watch time is logged.
     */
    private Long startTime;
    /**
     * Created at the end of onViewCreated, started in onResume and stopped in onPause, so it
     * counts only time while the screen is resumed; read and reset in recordWatchSession.
     */
    private WatchTimer watchTimer;


    /**
     * Asks the action service to add the content to the safe list; the outcome arrives later as a
     * ContentSafeListAddEvent.
     */
    private void launchContentAction(Content content) {
        KaiContentActionIntentService.enqueueSafeListAdd(getContext(), content);
    }

    /**
     * Used instead of the safe-list request when the content's filter notes say it was blocked.
     */
    private void launchRestrictedAction(Content content) {
        KaiContentActionIntentService.enqueueUnblock(getContext(), content);
    }

    /**
     * Runs when the safe-list request succeeded: hides the allow button, flags the local content
     * safe and informs other screens through a SAFE status event for lastContentId.
     */
    private void markContentSafe() {
        setUnsafeButtonVisibility(View.INVISIBLE);
        if (requestedContent != null) {
            requestedContent.setSafe(true);
        }
        ContentStatusEvent event = new ContentStatusEvent();
        event.setAction(ContentStatusEvent.VideoStatusAction.SAFE);
        event.setRestricted(true);
        event.setContentId(lastContentId);
        BusProvider.getInstance().postToUIThread(event);
    }

    private void loadRequestedContent() {
        if (requestedContent != null) {
            loadUrl(requestedContent.getContentUrl());
        }
    }

    /**
     * Sets up the WebView for the game page and installs the load client and the
     * dialog-suppressing chrome client. It reads requestedContent, so it can only run after the
     * content is known in onViewCreated.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.124 Mobile Safari/537.36");
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // File URLs may be loaded, but scripts in them get no access to other origins or to other
        // files.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        // Offline: fall back to cached resources
        if(!isNetworkConnected()){
            // The connection is checked only once, when the WebView is configured; a connection
            // lost later keeps LOAD_DEFAULT.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setScrollContainer(false);
        webView.setScrollbarFadingEnabled(false);
        // Allowed URLs come from the content's extra info. With none, an empty list is passed,
        // which the client treats as allowing every URL.
        webView.setWebViewClient(new GameWebViewClient(requestedContent.getContentUrl(), requestedContent.getExtraInfo() != null ? requestedContent.getExtraInfo().getAllowedUrls() : new ArrayList<>(), this));
        webView.setWebChromeClient(new QuietWebChromeClient());
        webView.setNestedScrollingEnabled(false);
        // Consuming the long click and turning off long-clickability keeps the page's long-press
        // handling, such as text selection, from starting.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }


        });
        webView.setLongClickable(false);


    }

    /**
     * No active network, or one that is not connected, counts as offline. This needs the fragment
     * to be attached to an activity.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Shows the progress view first; the client's callbacks hide it again on page start, finish or
     * error.
     */
    private void loadUrl(String contentUrl) {
        showProgress();
        if (webView != null){
            webView.loadUrl(contentUrl);
        }
    }

    /**
     * Passes sound back to the app: pauses the WebView, sets the game interactor to its resume
     * state and restarts the music player. Called on pause, when leaving for the topic screen,
     * when moved to the back stack and when returning to the parental screen.
     */
    private void pauseGame() {
        if (webView != null) {
            webView.onPause();
        }
        GameConvoScreen.getInstance().getGameInteractor().setUnityStateResume();
        MusicPlayer.getInstance().setStopped(false);
        MusicPlayer.getInstance().play();
    }

    private void resumeGame() {
        // Acts only while this screen is the current one, so a resume under another screen leaves
        // the music playing and the page paused.
        if (NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())) {
            MusicPlayer.getInstance().setStopped(true);
            if (webView != null) {
                webView.onResume();
            }

            GameConvoScreen.getInstance().getGameInteractor().setUnityStatePause();
            MusicPlayer.getInstance().stop();
        }
    }

    /**
     * Does nothing until onViewCreated has found the button.
     */
    private void setUnsafeButtonVisibility(int visibility) {
        if(unsafeButton != null){
            unsafeButton.setVisibility(visibility);
        }
    }

    /**
     * Only flips the selected state; recordWatchSession reads the choice and sends it when the
     * view is destroyed.
     */
    private void setupFavButton() {
        favButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favButton.setSelected(!favButton.isSelected());
            }
        }));

    }

    /**
     * Builds a fresh popup for the current content each time, with the block and allow items
     * hidden.
     */
    private void showMoreMenu(View view) {

        popupMenu = new ContentPopupMenu(view.getContext(),
                view, Gravity.CENTER_VERTICAL);
        popupMenu.setContent(requestedContent);
        popupMenu.inflate(R.menu.video_option_menu);

        popupMenu.getMenu().findItem(R.id.block).setVisible(false);
        popupMenu.getMenu().findItem(R.id.allow).setVisible(false);

        popupMenu.show();
    }

    /**
     * Outside the parental screen the button pauses the game and opens the topic screen tagged
     * with this screen. Inside the parental screen it opens the popup menu instead.
     */
    private void setupMoreButton() {
        moreButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NavigationWrapper.getInstance().isParentalScreen()) {
                    pauseGame();
                    NavigationWrapper.getInstance().showTopicScreen(true, getScreenTag());
                } else {
                    showMoreMenu(view);
                }
            }
        }));
    }

    private WebView webView = null;

    private AppCompatImageButton
            moreButton,
            favButton;

    private Button unsafeButton;


    /**
     * Sizes the title between the two title-bar buttons, in pixels taken from the first value of
     * getScreenSize(). For example, with 1080 and a button width of 120, portrait gives 1080 -
     * (240 + 100) = 740 and landscape gives 1080 - 240 = 840.
     */
    private void updateTitleLayout(int screenState) {
        RelativeLayout.LayoutParams titleLayoutParams =
                (RelativeLayout.LayoutParams) getTextViewTitle().getLayoutParams();

        int navibtn_width = (int) (getResources().getDimension(R.dimen.title_button_width));

        switch (screenState) {
            case Configuration.ORIENTATION_PORTRAIT: {
                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                titleLayoutParams.width = getScreenSize()[0] - (navibtn_width + navibtn_width + 100);
                titleLayoutParams.leftMargin = 0;
                getTextViewTitle().setPaddingRelative(4, 0, 0, 0);
            }
            break;

            case Configuration.ORIENTATION_LANDSCAPE: {
                // Landscape drops the RIGHT_OF rule but keeps any centring rule that portrait
                // added to the same params.
                titleLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
                titleLayoutParams.width = (getScreenSize()[0] - (navibtn_width + navibtn_width));
                getTextViewTitle().setPaddingRelative(2, 0, 0, 0);
            }
            break;
        }
    }


    /**
     * Loading callbacks from GameWebViewClient; each one only logs and hides the progress view.
     */
    @Override
    public void onLoadingComplete() {
        logger.debug("GAMECALLBACK", "onLoadingComplete");
        hideProgress();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();

    }

    /**
     * Picks the title layout from the activity's current orientation. Other orientation values, or
     * a detached fragment, leave the layout unchanged.
     */
    public void adjustLayoutForOrientation() {

        if (getActivity() != null) {
            switch (getActivity().getResources().getConfiguration().orientation) {

                case Configuration.ORIENTATION_PORTRAIT:
                    setPortraitLayout();
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    setLandscapeLayout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only when the content has filter notes: a BLOCKED note sends an unblock request, and
     * any other notes send a safe-list request. Either way the content is flagged safe locally and
     * its id is kept for the SAFE event. With null or empty notes nothing is sent, although the
     * dialog has already hidden the allow button.
     */
    public void handleSafeContent(Content course) {
        if (course.getFilterNotes() != null && course.getFilterNotes().size() > 0) {

            if (course.getFilterNotes().contains("BLOCKED")) {
                logger.debug("restrictedGame", "blocked");
                course.setSafe(true);
                lastContentId = course.getContentId();
                launchRestrictedAction(course);

            } else {
                lastContentId = course.getContentId();
                course.setSafe(true);
                launchContentAction(course);
                logger.debug("restrictedGame", "other");
            }

        }
    }

    @Override
    public void onConnectionError() {
        logger.debug("GAMECALLBACK", "onConnectionError");
        hideProgress();
    }

    /**
     * Called from onDestroyView. Stores the favourite choice and start time on the content, then
     * works on a clone. Watch time is logged and the timer reset unless in parental mode. A
     * WATCHED event goes out unless the content is an activity or blocked, and a FAVORITE event
     * follows when the button state differs from the saved favourite.
     */
    public void recordWatchSession(){

        if (requestedContent != null) {
            requestedContent.setNewFav(favButton.isSelected());
            if (startTime != null) {
                requestedContent.setLastWatchedAt(startTime);
            }
            contentCopy = requestedContent.clone();
            contentCopy.setDescription(requestedContent.getDescription());
            // Event fields are filled from differently named content fields: the title from the
            // source, the subtitle from the title, the image URL from the content type and the
            // label from the content URL. Keep both sides in step when changing either one.
            ContentStatusEvent event = new ContentStatusEvent();
            event.setContentId(contentCopy.getContentId());
            event.setTitle(contentCopy.getSource());
            event.setSubtitle(contentCopy.getTitle());
            event.setVisible(true);
            event.setBookmarked(favButton.isSelected());
            event.setImageUrl(contentCopy.getContentType());
            event.setMediaType(contentCopy.getTemplateType());
            event.setSourceUrl(contentCopy.getContentTag());
            event.setLabel(contentCopy.getContentUrl());
            event.setTags(contentCopy.getImageUrls());
            // The thumbnail is the first image URL, or an empty string when the list is null or
            // empty.
            if (contentCopy.getImageUrls() != null && !contentCopy.getImageUrls().isEmpty()) {
                event.setThumbnailUrl(contentCopy.getImageUrls().get(0));
            } else {
                event.setThumbnailUrl("");
            }
            event.setExtraInfo(contentCopy.getExtraInfo());
            event.setRestricted(contentCopy.isSafe());
            if (!requestedContent.isInParentalMode()) {
                // Seconds counted while resumed; the timer is reset after logging so that a later
                // session starts from zero.
                contentCopy.setWatchDuration(watchTimer.getWatchSeconds());
                KaiUserStatIntentService.startLogContentWatch(getActivity(), startTime, contentCopy);
                watchTimer.reset();
                logger.debug("TIMEDURATION"," "+getScreenTag()+" watchduration reset:: "+watchTimer.getWatchSeconds());
            }

            if (!requestedContent.isActivity() && !requestedContent.isBlocked()) {
                KaiContentActionIntentService.syncContentAction(getActivity(), contentCopy);
                event.setAction(ContentStatusEvent.VideoStatusAction.WATCHED);
                BusProvider.getInstance().postToUIThread(event);
            }
            // Example: a saved favourite of true with the button deselected gives newFav false, so
            // a FAVORITE event is posted as a copy of the WATCHED event's fields.
            if (contentCopy.getNewFav() != contentCopy.getFavorite() &&
                    !contentCopy.isBlocked() && !contentCopy.isActivity()) {
                ContentStatusEvent favEvent = event.clone();
                favEvent.setAction(ContentStatusEvent.VideoStatusAction.FAVORITE);
                BusProvider.getInstance().postToUIThread(favEvent);

            }
        }
    }

    public void setLandscapeLayout() {
        updateTitleLayout(Configuration.ORIENTATION_LANDSCAPE);
    }

    public void setPortraitLayout() {
        updateTitleLayout(Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Must be called before the view is created, because onViewCreated and configureWebView read
     * this content without null checks.
     */
    public void setContent(Content course) {
        requestedContent = course;
    }

    @Override
    public void onLoadingStarted() {
        logger.debug("GAMECALLBACK", "onLoadingStarted");

        hideProgress();

    }

    @Override
    public void onGameNotFound() {
        logger.debug("GAMECALLBACK", "onGameNotFound");
        hideProgress();
    }

    /**
     * Result of the safe-list request. Success marks the content safe; failure shows the allow
     * button again, so the parent can retry, and shows a toast.
     */
    @Subscribe
    public void onContentSafeListAddEvent(ContentSafeListAddEvent safeListAddEvent) {
        logger.debug("TEXT_MODERATE", "safelist");

        if (safeListAddEvent.isEnabled()) {
            markContentSafe();
        } else {
            setUnsafeButtonVisibility(View.VISIBLE);
            ToastHelper.showShortToast(getContext(), getString(R.string.safe_content_failure));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("BGTest", "onCreateView - Game content");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_game_fragment, container, false);
    }

    /**
     * The bus is unregistered before the session is recorded. Both run inside a try, so the
     * WebView is destroyed even if recording throws.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            BusProvider.getInstance().unregister(this);
            recordWatchSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.destroy();
    }

    @Override
    public void onError() {
        logger.debug("GAMECALLBACK", "onError");

        hideProgress();
    }

    /**
     * Shows the failure toast only for restricted content whose type contains GAMES.
     */
    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {

        hideProgress();
        if (requestedContent.isRestricted() && requestedContent.getContentType().contains("GAMES")) {
            ToastHelper.showShortToast(getContext(),getString(R.string.safe_content_failure));
        }

    }

    @Override
    public void onParentScreenReturnFromBackground() {
        super.onParentScreenReturnFromBackground();
        logger.debug("PAUSE/RESUME", "onParentalScreen");
        pauseGame();
    }

    /**
     * Reacts only to states titled with this screen's tag. An unfinished verification switches to
     * the parental screen and opens the popup menu on the more button; a finished one goes to the
     * base verification success. Both paths end by resuming the game.
     */
    @Subscribe
    public void onParentVerified(ContentState state) {
        logger.info("game Content parent verified event");
        if (state.getTitle() != null && state.getTitle().equals(getScreenTag())) {
            logger.info("game Content inside block");
            if (!state.isCompleted()) {
                setParentalScreen(true);
                NavigationWrapper.getInstance().setParentalScreen(true);
                showMoreMenu(moreButton);
            } else {
                super.onVerificationSuccess();
            }
            resumeGame();

        }
    }

    /**
     * Dismisses open menus and dialogs, passes sound back to the app and stops the watch timer.
     * The timer must already exist from onViewCreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        if(confirmDialog != null){
            confirmDialog.dismiss();
        }
        pauseGame();
        watchTimer.stop();
    }

    @Override
    public void onPauseToBackStack() {
        super.onPauseToBackStack();
        logger.debug("PAUSE/RESUME", "onPause from backstack game");
        pauseGame();


    }

    /**
     * Resumes the game before the base resume, then restarts the watch timer and closes any
     * leftover confirmation dialog.
     */
    @Override
    public void onResume() {
        resumeGame();
        super.onResume();
        watchTimer.start();
        if(confirmDialog != null){
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        logger.debug("PAUSE/RESUME", "onResumeFromBackstack game");

        resumeGame();
    }

    /**
     * The WebView state and both contents go into the bundle, so onViewCreated can restore the
     * page and the content after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        webView.saveState(outState);
        if (fetchedContent != null) {
            outState.putSerializable(fetchedStateKey, fetchedContent);
        }
        if (requestedContent != null) {
            outState.putSerializable(requestedStateKey, requestedContent);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUp() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        NavigationWrapper.getInstance().popBackStack();
    }

    /**
     * Order matters: content is restored first because the title, button layout and WebView setup
     * all read requestedContent, and the WebView must be configured before its saved state is
     * restored. When a saved bundle exists, both contents are taken from it, replacing whatever
     * setContent set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            fetchedContent = (Content) savedInstanceState.getSerializable(fetchedStateKey);
            requestedContent = (Content) savedInstanceState.getSerializable(requestedStateKey);
        }

        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = view.findViewById(R.id.game_container);
        webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cpb_white));
        favButton = view.findViewById(R.id.fav);
        unsafeButton = view.findViewById(R.id.fab_unsafe_btn);
        unsafeButton.setText(R.string.allow_this_content);
        moreButton = view.findViewById(R.id.btn_game_more);
        setupFavButton();
        setupMoreButton();
        setParentModeDisableButton(view);

        initTitleBar(view);
        super.setTitle(requestedContent.getTitle());
        // Parental-mode content blocks the timer. Both parental-mode content and an open parental
        // screen switch the fragment into parental screen mode.
        if (requestedContent.isInParentalMode()) {
            shouldBlockTimer(true);
        }
        if (requestedContent.isInParentalMode() || NavigationWrapper.getInstance().isParentalScreen()) {
            setParentalScreen(true);
        }

        RelativeLayout.LayoutParams moreuserlayoutparams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();

        // Three layouts. Signed in with ordinary content shows the favourite button with the more
        // button placed before it. Signed in with restricted content not yet safe shows the allow
        // button. Everything else hides both and aligns the more button to the end.
        if (NAuth.getInstance().isTokenAvailable() && !requestedContent.isBlocked() && !requestedContent.isActivity() && !requestedContent.isRestricted()) {
            favButton.setSelected(requestedContent.getFavorite());
            favButton.setVisibility(View.VISIBLE);
            moreuserlayoutparams.addRule(RelativeLayout.START_OF, favButton.getId());
            moreButton.setLayoutParams(moreuserlayoutparams);
            setUnsafeButtonVisibility(View.GONE);

        } else {
            if (NAuth.getInstance().isTokenAvailable() && requestedContent.isRestricted() && !requestedContent.isSafe()) {
                favButton.setVisibility(View.GONE);
                moreuserlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                moreButton.setLayoutParams(moreuserlayoutparams);
                setUnsafeButtonVisibility(View.VISIBLE);
            } else {
                favButton.setVisibility(View.GONE);
                setUnsafeButtonVisibility(View.GONE);
                moreuserlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                moreButton.setLayoutParams(moreuserlayoutparams);
            }
        }

        unsafeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSafeConfirmationDialogMessage(getResources().getString(R.string.allow_content_safe_warning));

            }
        }));

        setProgressView(view, R.id.loading);
        setContentView(view, R.id.content);
        setErrorView(view, R.id.message);
        startTime = System.currentTimeMillis();
        configureWebView();
        webView.restoreState(savedInstanceState);
        watchTimer = new WatchTimer();
    }

    /**
     * Loading starts only once the base reports the view ready, after the WebView was configured
     * in onViewCreated.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();
        logger.debug("PAUSE/RESUME", "onView Ready game");
        loadRequestedContent();
    }

    /**
     * Ignored for blocked, activity or restricted content, so the button keeps its current state
     * for those.
     */
    @Override
    public void setParentModeDisableBtnVisibility(boolean visible) {

        if (!requestedContent.isBlocked() && !requestedContent.isActivity() && !requestedContent.isRestricted()) {
            super.setParentModeDisableBtnVisibility(visible);
        }
    }

    /**
     * Non-cancelable dialog. The negative button, labelled as content being safe, hides the allow
     * button and starts handleSafeContent; the positive button only closes the dialog.
     */
    public void showSafeConfirmationDialogMessage(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.content_is_safe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setUnsafeButtonVisibility(View.GONE);
                        handleSafeContent(requestedContent);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        confirmDialog = builder.create();
        confirmDialog.show();
    }
}
