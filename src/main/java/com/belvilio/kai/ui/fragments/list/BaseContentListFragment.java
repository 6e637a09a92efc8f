/*
 * Shows a paged, horizontal list of content items and a separate vertical list of blocked text
 * entries, both filled from search requests. Subclasses supply the list type string, the request
 * path and whether a grid is allowed. The list type decides which adapter is built, the empty
 * message, the option-menu labels and what opening an item triggers. Responses go from
 * onSuccessfulResponse into handleResponse, which stores the returned search params (carrying the
 * next-page token), merges items into contentList and the adapter, and calls onRetry on an empty
 * page to fetch the next page or show the empty message. A bus subscriber registered in
 * onViewCreated and unregistered in onDestroy keeps rows in step with favorite, watched, safety
 * and block events. The views must be injected through the setters and bind methods before the
 * methods that use them run, since most of them dereference the views without null checks.
 */
package com.belvilio.kai.ui.fragments.list;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.BlockedTextContent;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.PaginationDirection;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.contents.SpokenResult;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.events.ContentStatusEvent;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.timer.KaiTimerWorkQueue;
import com.belvilio.kai.ui.viewmodels.AnimationStates;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.screens.BaseScreenFragment;
import app.api.ContentApi;
import app.api.CorellaConversation;
import app.events.ContentState;
import app.log.Logger;
import app.ui.ContentPopupMenu;
import app.ui.DebouncedClickListener;
import app.ui.ToastHelper;
import app.util.ScreenUtils;
import app.tts.TtsSpeaker;
import app.content.NavigationWrapper;
import app.callbacks.BlockTextViewHolder;
import app.callbacks.ProgressViewHolder;
import app.ui.adapters.BlockedContentAdapter;
import app.ui.adapters.BlockedTextAdapter;
import app.ui.adapters.RelatedVideosAdapter2;
import app.ui.adapters.RestrictedContentAdapter;
import app.ui.adapters.ContentThumbAdapter;
import app.ui.adapters.RetryListener;
import app.ui.adapters.SearchResultAdapter;

/**
 * Passes itself to the adapters and the popup menu as their callback, so row clicks, menu actions,
 * block and safe marks, and load-more retries all come back into this class.
 */
public abstract class BaseContentListFragment extends BaseScreenFragment implements RetryListener, SearchResultAdapter.OnItemClickListener, BlockedTextAdapter.OnBlockListener, ContentPopupMenu.ContentActionListener {

    /**
     * Set through setRecyclerView; setupRecyclerView, setListHeight and setupAdapter use it
     * without a null check, so it must be set first.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView blockedTextRecyclerView;
    Logger logger = Logger.forClass(BaseContentListFragment.class);
    /**
     * Holds the most recently shown options menu; it is dismissed on pause, resume, stop,
     * configuration change and before onItemMenu acts.
     */
    private ContentPopupMenu popupMenu;
    private SearchResultAdapter contentAdapter;
    private BlockedTextAdapter blockedTextAdapter;
    /**
     * Replaced by the params in each content or blocked-text response; its pagination token drives
     * hasMorePages and the next-page request in onRetry.
     */
    private SearchParams searchParams;
    private android.view.View emptyView;
    private android.view.View blockedEmptyView;
    /**
     * When false, adapters are built without this fragment as their constructor listener, and
     * blocking or safe-marking a row does not request more items.
     */
    private boolean attachListener = true;
    /**
     * Grows with every content page in handleResponse, duplicates included, because de-duplication
     * happens only when an adapter is built; stays null until the first response or
     * setContentList.
     */
    private List<Content> contentList = null;
    /**
     * Null until the first blocked-text response; addBlockedText and clearBlockedTexts dereference
     * it directly.
     */
    private List<BlockedTextContent> blockedTextList = null;
    private TextView messageView;
    /**
     * Collects the blocked items that responses report, de-duplicated within each response but not
     * across responses; its size counts toward the 50-item paging cap, and onRetry checks it
     * before playing the not-found animation.
     */
    private List<Content> blockedContentList = new ArrayList<>();
    private PermissionCallback pendingCallback;
    /**
     * Assigned in onViewCreated; used for the list height dimension and for logging pagination.
     */
    Context context = null;
    /**
     * Base list height in pixels, read in onViewCreated; the grid layout doubles it and the linear
     * layout restores it.
     */
    private int listHeight = 0;
    /**
     * Kept as a separate object so that registering it on the bus exposes only these two handlers
     * and not the fragment's own methods.
     */
    private Object eventSubscriber = new Object() {

        @Subscribe
        public void onContentStatusChangedEvent(ContentStatusEvent event) {
            // Each action goes to one overridable hook; unknown actions are ignored.
            switch (event.getAction()) {
                case FAVORITE:
                    onFavoriteChanged(event);
                    break;
                case WATCHED:
                    onWatchedEvent(event);
                    break;
                case SAFE:
                    logger.debug("CP_TEST", "onSafe event triggered.");
                    onSafeEvent(event);
                    break;
                case UNSAFE:
                    logger.debug("CP_TEST", "onSafe event triggered.");
                    onUnsafeEvent(event);
                    break;
                case BLOCKED:
                    // Only completed block events remove a row; onBlocked posts completed events,
                    // so every registered list drops the blocked id, including the list that
                    // posted it.
                    if (event.isCompleted()) {
                        onContentBlocked(event.getContentId());
                    }
                    break;
                default:
                    break;
            }
        }

        ;

        @Subscribe
        public void onParentLoggedIn(ContentState state) {
            if (state.isFavorite()) {
                AnimationStates animationStates = (AnimationStates) getAnimationViewModel().getAnimationState().getValue();

                // Returns the talk UI to listening and zooms out only when this fragment is the
                // current screen and no exit animation is pending or running, so a list that is
                // leaving does not bring that UI back.
                if ((getListType().equals("search_result") || getListType().equals("safe_channel_content")) && animationStates != AnimationStates.READY_FOR_EXIT_ANIMATION && animationStates != AnimationStates.EXIT_ANIMATION_STARTED && NavigationWrapper.getInstance().getCurrentScreenTag().equals(getScreenTag())) {
                    GameConvoScreen.getInstance().showListeningUi();
                    GameConvoScreen.getInstance().getGameInteractor().zoomOut();
                }

                if (getListType().equals("restricted")) {
                    GameConvoScreen.getInstance().resetTalkUi();
                }
            }

        }

        ;

    };

    public abstract String getListType();

    public abstract String getRequestPath();

    public abstract boolean supportsGrid();

    /**
     * Adds only when the adapter and its item list exist and items is non-null; returns the count
     * the adapter reports, else 0, which handleResponse treats as nothing new and answers with
     * onRetry.
     */
    private int addBlockedTextItems(List<BlockedTextContent> items) {
        int size = 0;
        if (blockedTextAdapter != null && blockedTextAdapter.getItems() != null && items != null) {
            size = blockedTextAdapter.addContents(items);
        }
        return size;
    }

    /**
     * Same rule as addBlockedTextItems, for the main content adapter.
     */
    private int addContentItems(List<Content> items) {
        int size = 0;
        if (contentAdapter != null && contentAdapter.getItems() != null && items != null) {
            size = contentAdapter.addContents(items);
        }
        return size;
    }

    /**
     * Restricted and blocked lists enqueue a timer reset and mark the parent as done before
     * playback; other lists pass the parental-screen flag alone.
     */
    private void openContent(Content clickedContent) {
        boolean isParentDone = false;
        switch (getListType()) {
            case "restricted":
            case "blocked":
                KaiTimerWorkQueue.enqueueReset(getActivity());
                isParentDone = true;
                break;
            default:
                break;
        }
        // Non-short-circuit OR; the flag is true when either the list type or the parental screen
        // sets it.
        isParentDone = isParentDone | isParentalScreen();
        NavigationWrapper.getInstance().setToolbarVisible(false);
        GameConvoScreen.getInstance().playContent(clickedContent, isParentDone);
    }

    /**
     * Reuses an existing grid manager by setting two spans, otherwise installs a two-span
     * horizontal grid. The height is then doubled so two rows fit, e.g. a 200 px base becomes 400
     * px, and list padding is turned on.
     */
    private void applyGridLayout() {

        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() != null) {

                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

                    GridLayoutManager gridManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    gridManager.setSpanCount(2);
                } else {
                    GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
                    recyclerView.setLayoutManager(gridManager);
                }

            } else {

                GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(gridManager);
            }
        }

        setListHeight(listHeight * 2);
        applyListInsets(true);

    }

    /**
     * Acts only on tablets whose list already uses a grid: three or fewer items get one row, more
     * get two; e.g. 3 items give span 1 and 4 give span 2.
     */
    private void updateSpanCount(int itemCount, RecyclerView recyclerView) {
        if (isTablet() && (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager)) {

            if (itemCount <= 3) {
                GridLayoutManager gridManager = (GridLayoutManager) recyclerView.getLayoutManager();
                gridManager.setSpanCount(1);
            } else {
                GridLayoutManager gridManager = (GridLayoutManager) recyclerView.getLayoutManager();
                gridManager.setSpanCount(2);
            }
        }
    }

    /**
     * Keeps the first entry for each id in original order and drops null entries; the map serves
     * as a set. For ids [a, b, a] the result is [a, b]. The input list itself must be non-null.
     */
    private List<BlockedTextContent> removeDuplicateBlockedTexts(List<BlockedTextContent> contentList) {
        HashMap<String, String> set = new HashMap<>();
        List<BlockedTextContent> newList = new ArrayList<>();
        for (BlockedTextContent content : contentList) {
            if (content != null && !set.containsKey(content.getId())) {
                newList.add(content);
                set.put(content.getId(), content.getId());
            }
        }
        return newList;
    }

    /**
     * Same first-occurrence rule as removeDuplicateBlockedTexts, keyed on the content id.
     */
    private List<Content> removeDuplicateContents(List<Content> contentList) {
        HashMap<String, String> set = new HashMap<>();
        List<Content> newList = new ArrayList<>();
        for (Content content : contentList) {
            if (content != null && !set.containsKey(content.getContentId())) {
                newList.add(content);
                set.put(content.getContentId(), content.getContentId());
            }
        }
        return newList;
    }

    /**
     * The safe_channels list keeps its layout height; every other type gets the given height.
     */
    private void setListHeight(int height) {
        if (!getListType().equals("safe_channels")) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = height;
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Only five named screens get insets: phones receive padding and tablets receive margins, both
     * sized from the corner button height and the list height dimension. showPadding is true for
     * the portrait and grid cases.
     */
    private void applyListInsets(boolean showPadding) {

        if (getScreenTag().equals("Content List View") || getScreenTag().equals("Removed Items View") || getScreenTag().equals("Blocked Content View") || getScreenTag().equals("Safe Channel View") || getScreenTag().equals("Convo List View")) {

            if (!isTablet()) {
                ScreenUtils.applyLayoutPadding(getActivity(), recyclerView, getResources().getDimensionPixelSize(R.dimen.corner_button_height), getResources().getDimensionPixelSize(R.dimen.search_result_list_height), showPadding);
            } else {
                ScreenUtils.applyLayoutMargins(getActivity(), recyclerView, getResources().getDimensionPixelSize(R.dimen.corner_button_height), getResources().getDimensionPixelSize(R.dimen.search_result_list_height), showPadding, getScreenTag());
            }

        }
    }

    /**
     * Replaces only a grid manager or a missing one, so an existing linear manager stays. It then
     * restores the base height and removes the padding. Needs a parent fragment, because the
     * activity is taken from getHostFragment.
     */
    private void applyLinearLayout() {

        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() != null) {

                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    LinearLayoutManager manager = new LinearLayoutManager(getHostFragment().getActivity(), RecyclerView.HORIZONTAL, false);
                    recyclerView.setLayoutManager(manager);
                }

            } else {
                LinearLayoutManager manager = new LinearLayoutManager(getHostFragment().getActivity(), RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(manager);
            }

            setListHeight(listHeight);
            applyListInsets(false);
        }
    }

    /**
     * The empty message shows once no real row is left (an empty list or a null first entry) and
     * no page is loading; search-result lists never show it here.
     */
    public void onContentBlocked(String contentId) {
        SearchResultAdapter contentAdapter = this.contentAdapter;
        if (contentAdapter != null) {

            contentAdapter.removeContent(contentId);
            // Show the empty message once nothing is left and no page is loading
            if (contentAdapter.getItems() != null && (contentAdapter.getItems().size() < 1 || contentAdapter.getItems().get(0) == null) && !contentAdapter.isLoading() && !getListType().equals("search_result")) {
                showMessage(getEmptyMessage());
            }
        }
    }

    /**
     * Plays the item through navigation; the isFromParental flag is not read in this body.
     */
    public void launchContent(Content content, boolean isFromParental) {
        NavigationWrapper.getInstance().playVideo(content);
    }

    public SearchResultAdapter getContentAdapter() {
        return contentAdapter;
    }

    public BlockedTextAdapter getBlockedTextAdapter() {
        return blockedTextAdapter;
    }

    /**
     * Sets the adapter query to the clicked id, removes any null row and ends loading before
     * navigating. With an auth token, the parental screen opens the options menu on the row, and
     * otherwise the player opens at this position; without a token only the overlay is shown.
     */
    @Override
    public void onItemClick(android.view.View view, int position, ProgressViewHolder holder) {

        if (contentAdapter != null) {
            GameConvoScreen.getInstance().showAnimationOverlay();
            Content content = contentAdapter.getItem(position);

            String contentId = content.getContentId();
            String sourceName = content.getSource();

            String title = content.getTitle();
            String thumb = null;
            if (content.getImageUrls() != null && content.getImageUrls().size() > 0) {
                thumb = content.getImageUrls().get(0);
            }
            String url = null;
            if (content.getContentUrl() != null) {
                url = content.getContentUrl();
            }

            boolean isBookmarked = content.getWatched();
            boolean isFavoritesList = content.getFavorite();

            contentAdapter.setQuery(contentId);
            contentAdapter.removeContent(null);
            contentAdapter.finishLoading(false);

            if (NAuth.getInstance().isTokenAvailable()) {

                if (NavigationWrapper.getInstance().isParentalScreen()) {
                    // The row must be laid out at this moment, since
                    // findViewHolderForAdapterPosition returns null for positions without a bound
                    // view.
                    showOptionMenu(((ProgressViewHolder) getRecyclerView().findViewHolderForAdapterPosition(position)).getMoreView(), content);
                } else {
                    NavigationWrapper.getInstance().showPlayerWithContent(true, getScreenTag(), position, content);
                }

            }
        }
    }

    public List<Content> getBlockedContentList() {
        return blockedContentList;
    }

    /**
     * Taps on blocked-text rows have no effect here.
     */
    @Override
    public void onBlockedTextClick(android.view.View view, int position, BlockTextViewHolder holder) {

    }

    public List<BlockedTextContent> getBlockedTexts() {
        return blockedTextList;
    }

    public List<Content> getContentList() {
        return contentList;
    }

    /**
     * Starts from the generic text; each list type matches at most one check, so the result is
     * that type's string or the default.
     */
    protected String getEmptyMessage() {
        String message = getString(R.string.no_content);

        if (getListType().equals("recently_watched")) {
            message = getString(R.string.empty_recently_watched_txt);
        }
        if (getListType().equals("favorites")) {
            message = getString(R.string.empty_favorites_list_txt);
        }
        if (getListType().equals("search_result")) {
            message = getString(R.string.no_search_result);
        }

        if (getListType().equals("recommended_content")) {
            message = getString(R.string.no_content_recommended);
        }

        if (getListType().equals("blocked")) {
            message = getString(R.string.no_blocked_content);
        }

        return message;
    }

    @Override
    public TextView getMessageView() {
        return messageView;
    }

    public Fragment getHostFragment() {
        return getParentFragment();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    /**
     * True only when the params carry a next-page token and the cap is not hit. For search and
     * related-video lists the cap applies when the adapter holds 50 or more items, or the blocked
     * list alone holds 50 or more; the two counts are not added, so 48 rows plus 3 blocked still
     * allow another page.
     */
    public boolean hasMorePages() {

        String listType = getListType();
        boolean hasPaginationOverLimit = false;

        // Search and related video lists stop paging at 50 items
        if (listType.equals("search_result") || listType.equals("related_videos_content")) {

            if (contentAdapter != null && contentAdapter.getItems().size() >= 50 || blockedContentList.size() >= 50) {
                hasPaginationOverLimit = true;
            }
        }
        return searchParams != null && searchParams.getPaginationParams() != null && searchParams.getPaginationParams().getNextPageToken() != null && !hasPaginationOverLimit;
    }

    /**
     * The content view from the base class and messageView must be set; the progress view may be
     * absent.
     */
    protected void showContent() {
        if (getProgressView() != null)
            getProgressView().setVisibility(View.GONE);
        getContentView().setVisibility(android.view.View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    /**
     * Tablets that allow a grid get a two-row horizontal grid, with insets only in portrait.
     * Phones that allow a grid use the linear layout in landscape and the grid in portrait, and
     * lists without grid support stay linear. Must run after onViewCreated, since the grid height
     * is derived from listHeight.
     */
    public void setupRecyclerView() {
        recyclerView.setNestedScrollingEnabled(false);

        // fixed size
        recyclerView.setHasFixedSize(true);
        if (isTablet() && supportsGrid()) {
            GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(gridManager);

            if (getActivity() != null) {
                int orientation = getActivity().getResources().getConfiguration().orientation;
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        applyListInsets(false);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        applyListInsets(true);

                        break;
                    default:
                        break;
                }
            }
        } else {

            if (supportsGrid()) {
                if (getActivity() != null) {
                    int orientation = getActivity().getResources().getConfiguration().orientation;
                    switch (orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            applyLinearLayout();
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            applyGridLayout();
                            break;
                        default:
                            break;
                    }
                }
            } else {

                applyLinearLayout();
            }

        }

        // Item animations are turned off, so row inserts and removals are applied without
        // animation.
        recyclerView.setItemAnimator(null);

    }

    /**
     * The blocked-text list scrolls vertically, unlike the horizontal content list.
     */
    public void setupBlockedLayoutManager() {
        LinearLayoutManager blockLayoutManager = new LinearLayoutManager(getActivity());
        blockedTextRecyclerView.setLayoutManager(blockLayoutManager);
    }

    /**
     * The first page uses the subclass request path with whatever searchParams holds at this
     * point, which may have been set through setSearchParams.
     */
    public void fetchContent() {
        showProgress();
        ContentApi api = new ContentApi();
        executeTask(api.search(getRequestPath(), searchParams));
    }

    /**
     * Removes the row, asks for more items when listeners are attached, and recomputes the row
     * count from one less than the adapter's item count.
     */
    @Override
    public void onSafeMarked(String contentId) {
        SearchResultAdapter contentAdapter = this.contentAdapter;

        if (contentAdapter != null) {
            contentAdapter.removeContent(contentId);
            if (attachListener) {
                contentAdapter.loadMore();
            }
            updateSpanCount(contentAdapter.getItemCount() - 1, recyclerView);
        }
    }

    /**
     * Rebuilds the adapter from a cached list, e.g. one supplied by setContentList, without a
     * request; an empty or null cache triggers a fetch.
     */
    public void loadContentOrFetch() {
        if (contentList != null && contentList.size() != 0) {
            setupAdapter(contentList);
            onContentLoaded();
        } else {
            fetchContent();
        }
    }

    public void onFavoriteChanged(ContentStatusEvent event) {

        SearchResultAdapter contentAdapter = this.contentAdapter;

        if (contentAdapter != null) {
            contentAdapter.setContentFavorite(event.getContentId(), event.isBookmarked());
        }


    }

    /**
     * Hook called on the first content response, before any items are added, because
     * contentAdapter is still null then.
     */
    public void onInitialResponse(ContentResponse response) {

    }

    ;

    /**
     * Hook called after a load completes without a spoken result, and also when a cached list is
     * shown.
     */
    public void onContentLoaded() {

    }

    @Override
    public void onRetry() {
        if (!isAdded()) return;
        // Any in-flight request is cancelled before the next page is requested or the list is
        // closed.
        cancelTask();

        if (!hasMorePages()) {
            // With no more pages the load-more listener is detached, the null placeholder row is
            // removed and the adapter is marked done, so scrolling stops asking for pages.
            if (contentAdapter != null) {
                contentAdapter.setLoadMoreListener(null);
                contentAdapter.removeItem(null);
                // notify adapter on removing progress
                this.contentAdapter.notifyItemRemoved(contentAdapter.getItemCount());
                this.contentAdapter.setNoMore(true);
                if (contentAdapter.getItems().size() == 0) {
                    showMessage(getEmptyMessage());

                    if (getListType().equals("blocked")) {
                        setEmptyVisibility(android.view.View.VISIBLE);
                    }

                }
            } else {
                showMessage(getEmptyMessage());


                if (getListType().equals("blocked")) {
                    setEmptyVisibility(android.view.View.VISIBLE);
                }

                // On the content list screen an empty search stores an empty pending result; if
                // blocked items exist, the content view is shown instead of the not-found
                // animation.
                if (getListType().equals("search_result") && NavigationWrapper.getInstance().getCurrentScreenTag().equals("Content List View")) {

                    GameConvoScreen.getInstance().storePendingResult(false, null, null);

                    if (getBlockedContentList().size() > 0) {
                        showContent();
                        return;
                    }

                    setViewDescriptionAnimID("NOTFOUND_CONFIRM_4-6", "happy");
                }

            }
            return;

        }

        // The spinner appears only when nothing is shown yet; later pages rely on the adapter's
        // own loading row.
        if (contentAdapter == null || contentAdapter.getItems().size() == 0) {
            showProgress();
        }

        // The request asks for the following page and carries the previous question and answer
        // from the shared conversation, which handleResponse stored.
        searchParams.setPaginationDirection(PaginationDirection.next);
        searchParams.setPrevQuestion(CorellaConversation.getInstance().getPrevQuestion());
        searchParams.setPrevAnswer(CorellaConversation.getInstance().getPrevAnswer());

        ContentApi api = new ContentApi();
        // The next-page request joins a fixed base with the page URL that the current params
        // carry.
        executeTask(api.search("https://app.example/pub" + searchParams.getPaginationParams().getUrl(), searchParams));

        // Logs the pagination with the current time, the screen tag and the params used for the
        // request.
        KaiUserStatIntentService.startLogPagination(context, System.currentTimeMillis(), getScreenTag(), searchParams);

    }

    public void onSafeEvent(ContentStatusEvent event) {

    }

    /**
     * Updates the row's safety flag using the event's restricted value; the log text says "safe"
     * for this unsafe path.
     */
    public void onUnsafeEvent(ContentStatusEvent event) {
        logger.debug("CP_TEST", "safe event received. " + event.getContentId());

        String contentId = event.getContentId();

        if (getContentAdapter() != null) {
            getContentAdapter().setContentSafe(event.isRestricted(), contentId);
        }
    }

    public void onWatchedEvent(ContentStatusEvent event) {

        SearchResultAdapter contentAdapter = this.contentAdapter;

        if (contentAdapter != null) {
            contentAdapter.updatePlayProgress(event.getContentId(), event.getDuration(), event.getTimestamp());
        }
    }


    /**
     * Handles either a content page or a blocked-text page; a response carrying neither is
     * ignored.
     */
    public void handleResponse(ContentResponse response) {
        boolean isContentStorage = response != null && response.getContentStorage() != null;
        boolean isBlockedTextRespnse = response != null && response.getBlockedTextStorage() != null;
        if (isContentStorage) {
            // Replacing the params advances the page token that hasMorePages and onRetry read.
            searchParams = response.getContentStorage().getSearchParams();

            if (contentAdapter == null)
                onInitialResponse(response);

            logger.debug("IMPLIED_REF", "Content List Q: " + searchParams.getPrevQuestion());
            logger.debug("IMPLIED_REF", "Content List A: " + searchParams.getPrevAnswer());
            // Stores the previous question and answer in the shared conversation so that the next
            // request built in onRetry sends them back.
            CorellaConversation.getInstance().setPrevQuestion(searchParams.getPrevQuestion());
            CorellaConversation.getInstance().setPrevAnswer(searchParams.getPrevAnswer());

            if (response.getContentStorage().getBlockedContentList() != null) {
                blockedContentList.addAll(removeDuplicateContents(response.getContentStorage().getBlockedContentList()));
            }

            List<Content> items = response.getContentStorage().getContentList();

            if (contentList == null) contentList = new ArrayList<>();
            // Items are appended to the cache before the empty check, so the cache keeps every
            // page that was received.
            contentList.addAll(items);
            SpokenResult spokenResult = null;
            if (response.getContentStorage() != null && response.getContentStorage().getSpokenResult() != null) {
                spokenResult = response.getContentStorage().getSpokenResult();
            }
            // An empty page calls onRetry, which requests the following page if a token exists or
            // otherwise shows the empty message, and then speaks or finishes without touching the
            // adapter.
            if (items.size() == 0) {
                onRetry();
                if (spokenResult != null) {
                    speakResult(spokenResult.clone());
                } else {
                    onContentLoaded();
                }
                return;

            }

            showContent();

            // The first page builds the adapter from this page; later pages append to the existing
            // one.
            if (contentAdapter == null) {
                setupAdapter(items);
            } else {
                int contentItemsSize = addContentItems(items);

                // When the adapter accepted rows, the loading placeholder and state are cleared;
                // when it accepted none, onRetry runs as for an empty page.
                if (contentItemsSize > 0) {

                    contentAdapter.removeItem(null);
                    contentAdapter.clearLoading();
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    onRetry();
                }


            }
            // The adapter is non-null here, because the first page always builds it just above.
            updateSpanCount(contentAdapter.getItemCount(), recyclerView);

            if (spokenResult != null) {
                speakResult(spokenResult);
            } else {
                onContentLoaded();
            }

        } else if (isBlockedTextRespnse) {

            searchParams = response.getBlockedTextStorage().getSearchParams();
            List<BlockedTextContent> blockedText = response.getBlockedTextStorage().getBlockedTextList();
            logger.debug("blocked-text", "on response for blocked content size : " + blockedText.size());
            if (blockedTextList == null) blockedTextList = new ArrayList<>();
            blockedTextList.addAll(blockedText);
            // Tests the accumulated list, so an empty later page does not show the empty view
            // while earlier entries exist.
            if (blockedTextList != null && blockedTextList.size() == 0) {
                setBlockedEmptyVisibility(android.view.View.VISIBLE);
                return;
            }

            // The first page builds the adapter from the whole accumulated list; later pages add
            // only the new page's entries.
            if (blockedTextAdapter == null) {
                setBlockedTextAdapter(blockedTextList);
            } else if (addBlockedTextItems(blockedText) > 0) {
                blockedTextAdapter.removeItem(null);
                blockedTextAdapter.clearLoading();
            } else {
                onRetry();
            }

        }
    }

    /**
     * Speaks only the answer text through the shared speaker; onContentLoaded is not called on
     * this path.
     */
    public void speakResult(SpokenResult spokenResult) {
        TtsSpeaker.getInstance().speak(spokenResult.getAnswer());
    }

    /**
     * Removes the row locally, then posts a completed BLOCKED event on the UI thread so that every
     * registered list, this one included through onContentBlocked, drops the id and may show its
     * empty message.
     */
    @Override
    public void onBlocked(String contentId) {

        if (contentAdapter != null) {

            contentAdapter.removeContent(contentId);
            if (attachListener) {
                contentAdapter.loadMore();
            }

            updateSpanCount(contentAdapter.getItemCount() - 1, recyclerView);
        }

        ContentStatusEvent event = new ContentStatusEvent();
        event.setAction(ContentStatusEvent.VideoStatusAction.BLOCKED);
        event.setVisible(false);
        event.setBookmarked(false);
        event.setCompleted(true);
        event.setContentId(contentId);

        BusProvider.getInstance().postToUIThread(event);
    }

    /**
     * Removes every entry with this id; iterator removal avoids a ConcurrentModificationException,
     * and each entry needs a non-null content id because equals is called on it.
     */
    public void removeFromBlockedList(String contentId) {
        logger.debug("CP_TEST", "remove from block list:: " + contentId + " " + blockedContentList.isEmpty());

        Iterator<Content> iterator = blockedContentList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getContentId().equals(contentId)) {
                logger.debug("CP_TEST", "remove from block list:: " + contentId);
                iterator.remove();
            }
        }
    }

    /**
     * Subclasses override this; applyListInsets and onParentLoggedIn call equals on the result, so
     * those paths need a non-null tag.
     */
    @Override
    public String getScreenTag() {
        return null;
    }

    /**
     * Empties both the cached list and the adapter; the cached list must already exist.
     */
    public void clearBlockedTexts() {

        blockedTextList.clear();
        if (blockedTextAdapter != null) {
            blockedTextAdapter.clearAll();
        }
    }

    /**
     * A non-empty list is de-duplicated, then either wrapped in a new adapter (scrolled to the
     * top, with this fragment as block listener) or used to replace every row of the existing
     * adapter. An empty list only reveals the blocked empty view.
     */
    public void setBlockedTextAdapter(List<BlockedTextContent> blockedTextContents) {

        if (blockedTextContents != null && blockedTextContents.size() <= 0) {
            setBlockedEmptyVisibility(android.view.View.VISIBLE);
            return;
        }

        blockedTextContents = removeDuplicateBlockedTexts(blockedTextContents);

        logger.debug("blocked-text", "setBlockTextRecyclerAdapter" + blockedTextContents.size());
        if (blockedTextAdapter == null) {

            blockedTextAdapter = new BlockedTextAdapter(blockedTextRecyclerView, blockedTextContents, attachListener ? this : null, getHostFragment().getActivity());
            blockedTextAdapter.setOnBlockListener(this);
            hideProgress();

            blockedTextRecyclerView.setAdapter(blockedTextAdapter);
            blockedTextRecyclerView.scrollToPosition(0);
        } else {
            blockedTextAdapter.clearAll();
            blockedTextAdapter.addItems(blockedTextContents);
        }

    }

    /**
     * The back button is debounced; it detaches the row listener so rows cannot be tapped during
     * the exit, shows the overlay, disables itself and starts the exit animation.
     */
    @Override
    public void initTitleBar(android.view.View rootview) {
        super.initTitleBar(rootview);
        AppCompatImageButton backButton = rootview.findViewById(R.id.back);
        if (backButton != null) {
            backButton.setOnClickListener(new DebouncedClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    if (contentAdapter != null)
                        contentAdapter.setItemListener(null);

                    GameConvoScreen.getInstance().showAnimationOverlay();
                    view.setClickable(false);
                    getAnimationViewModel().prepareExitAnimation();
                }
            }));


        }
    }

    /**
     * Tablet means the screen size bucket is x-large; this choice drives grid and inset handling
     * throughout.
     */
    public boolean isTablet() {
        return ScreenUtils.getScreenSizeName(getActivity()).equals("x-large");
    }

    public void bindBlockedEmptyView(android.view.View rootView, int blockedEmptyLayoutId) {
        blockedEmptyView = rootView.findViewById(blockedEmptyLayoutId);
    }

    /**
     * bindBlockedEmptyView must run first, because the view is dereferenced directly.
     */
    public void setBlockedEmptyVisibility(int visibility) {

        blockedEmptyView.setVisibility(visibility);
    }

    /**
     * Mutates and returns the same object. The restricted list marks items restricted and not
     * safe, while the blocked and activity flags are set on a matching list and cleared on any
     * other; e.g. on "blocked" the item gets blocked true and activity false, and its restricted
     * flag is left alone.
     */
    public Content markContentFlags(Content content) {

        if (getListType().equals("restricted")) {
            content.setRestricted(true);
            content.setSafe(false);
        }
        content.setBlocked(getListType().equals("blocked"));
        content.setActivity(getListType().equals("activity_log"));
        return content;
    }

    public void setContentList(List<Content> contentList) {
        this.contentList = contentList;
    }

    public void bindEmptyView(android.view.View rootView, int emptyLayoutId) {
        emptyView = rootView.findViewById(emptyLayoutId);
    }


    /**
     * bindEmptyView must run first, because the view is dereferenced directly.
     */
    public void setEmptyVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }


    /**
     * During an enter animation, rows lose their listener and the back button is disabled, so
     * input cannot interrupt the transition.
     */
    @Override
    public void onBeforeAnimationStart(boolean isEnterAnimation) {
        if (isEnterAnimation) {

            if (contentAdapter != null)
                contentAdapter.setItemListener(null);

            GameConvoScreen.getInstance().showAnimationOverlay();
            getBackButton().setClickable(false);
        }


        super.onBeforeAnimationStart(isEnterAnimation);
    }


    /**
     * The popup is dismissed because its anchor may move. Phones with grid support switch between
     * linear and grid layouts, and tablets only change insets.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);


        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        if (supportsGrid() && !isTablet()) {
            switch (newConfiguration.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    applyLinearLayout();
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    applyGridLayout();
                    break;
                default:
                    break;
            }
        } else if (isTablet()) {
            switch (newConfiguration.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    applyListInsets(false);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    applyListInsets(true);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Bus failures are caught and printed so that destruction continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            BusProvider.getInstance().unregister(eventSubscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the adapter rows are cleared; contentList is kept, so loadContentOrFetch can rebuild
     * the list from the cache.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getContentAdapter() != null) {
            getContentAdapter().clearItems();
        }
    }

    /**
     * Drops the loading row and state so a later retry starts clean. Only an internal server error
     * shows the no-content message; getResources throws IllegalStateException when the fragment is
     * detached, which is caught here.
     */
    @Override
    public void onErrorResponse(ErrorResponse error) {
        super.onErrorResponse(error);
        if (getContentAdapter() != null)

        {
            getContentAdapter().removeItem(null);
            getContentAdapter().clearLoading();
        }

        try {
            if (error.errorCode.equals(ErrorCodes.INTERNAL_SERVER_ERROR)) {
                showMessage(getResources().getString(R.string.no_content_uri));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the state's title matches this screen: it marks the parental screen, resets
     * the adapter state and opens the menu on the row whose position is carried in the state's
     * progress value. That row must be laid out and the adapter must exist.
     */
    public void onParentVerified(ContentState contentState) {
        logger.debug("PARENT_VERIFIED", "" + contentState.getTitle());
        if (contentState.getTitle().equals(getScreenTag())) {
            NavigationWrapper.getInstance().setParentalScreen(true);
            contentAdapter.resetState();
            showOptionMenu(((ProgressViewHolder) getRecyclerView().findViewHolderForAdapterPosition(contentState.getProgress())).getMoreView(), contentState.getContent());
        }
    }

    /**
     * Also dismisses the base class dialog if it is showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (popupMenu != null) {
            popupMenu.dismissDialog();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Stops the character talking and drops any pending permission callback once the screen is no
     * longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();
        pendingCallback = null;
    }

    /**
     * Only ContentResponse payloads are handled; any other response type is ignored.
     */
    @Override
    public void onSuccessfulResponse(Object responseData) {

        if (responseData != null && responseData instanceof ContentResponse) {
            handleResponse((ContentResponse) responseData);
        }
    }

    ;

    /**
     * Resumes background music when navigating up.
     */
    @Override
    public void onUp() {
        super.onUp();
        MusicPlayer.getInstance().play();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shouldCaneclRequestOnPause(false);
        try {
            // Registration is wrapped so that a bus failure does not stop view creation.
            BusProvider.getInstance().register(eventSubscriber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On API 23 and later the fragment's context is used, and below that the host activity's
        // application context; this needs a parent fragment on older versions.
        context = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext() : getHostFragment().getActivity().getApplicationContext();
        // listHeight is read here, so layout setup that derives heights from it must come after
        // this call.
        listHeight = context.getResources().getDimensionPixelSize(R.dimen.search_result_list_height);
        GameConvoScreen.getInstance().clearTexts();
    }

    public void setMessageView(TextView messageView) {
        this.messageView = messageView;
    }

    public void setAttachListener(boolean attachListener) {
        this.attachListener = attachListener;
    }

    /**
     * Rows are de-duplicated by content id first. Blocked, restricted, safe_channels, search and
     * unknown types always get a new adapter, while safe_channel_content, related_videos_content
     * and convo_content keep an existing adapter and then ignore the passed items.
     */
    public void setupAdapter(List<Content> items) {
        BaseContentListFragment itemClickListener = attachListener ? this : null;
        items = removeDuplicateContents(items);

        switch (getListType()) {
            case "blocked":
                contentAdapter = new BlockedContentAdapter(recyclerView, items, itemClickListener, getHostFragment().getActivity());
                break;
            case "restricted":
                contentAdapter = new RestrictedContentAdapter(recyclerView, items, itemClickListener, getHostFragment().getActivity());
                break;
            case "safe_channels":
                contentAdapter = new ContentThumbAdapter(recyclerView, items, itemClickListener, getHostFragment().getActivity());
                break;
            case "safe_channel_content":
                if (contentAdapter == null)
                    contentAdapter = new SearchResultAdapter(recyclerView, items, itemClickListener, getHostFragment().getActivity());
                break;
            case "related_videos_content":
                if (contentAdapter == null)
                    contentAdapter = new RelatedVideosAdapter2(recyclerView, items, itemClickListener, getHostFragment().getActivity());
                break;
            case "convo_content":
                if (contentAdapter == null) {
                    contentAdapter = new SearchResultAdapter(recyclerView, items, itemClickListener, getActivity());
                }

                break;
            case "search_result":
            default:
                contentAdapter = new SearchResultAdapter(recyclerView, items, itemClickListener, getHostFragment().getActivity());
                ;
                break;

        }

        // The item listener is set to this regardless of attachListener, while the constructor
        // listener follows attachListener.
        contentAdapter.setItemListener(this);
        hideProgress();

        recyclerView.setAdapter(contentAdapter);
        recyclerView.scrollToPosition(0);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSearchParams(SearchParams searchParams) {
        this.searchParams = searchParams;
    }

    /**
     * The item is flagged for this list type before dispatch. Articles open an info screen, games
     * open a detail screen after stopping the talk, conversations need the record-audio permission
     * and open directly or after it is granted (showing a toast on denial), and videos stop the
     * music and launch. An item with no content type does nothing.
     */
    @Override
    public void onItemMenu(android.view.View view, int position, ProgressViewHolder holder) {
        if (contentAdapter != null) {
            Content content = markContentFlags(contentAdapter.getItem(position));

            String contentId = content.getContentId();
            String contentTitle = content.getTitle();
            String channel = content.getSource();
            String channelThumbnail = null;
            if (content.getImageUrls() != null && content.getImageUrls().size() > 0) {
                channelThumbnail = content.getImageUrls().get(0);
            }

            boolean isBookmarked = content.getFavorite();
            String source = content.getId();
            String url = content.getContentUrl();

            if (popupMenu != null) {
                popupMenu.dismiss();
            }

            if (content.getContentType() != null) {
                if (content.isArticle()) {
                    GameConvoScreen.getInstance().showAnimationOverlay();

                    NavigationWrapper.getInstance().showContentInfo(content);
                } else if (content.isGame()) {
                    GameConvoScreen.getInstance().getGameInteractor().stopFrogTalking();
                    GameConvoScreen.getInstance().showAnimationOverlay();
                    NavigationWrapper.getInstance().showContentDetail(content);

                } else if (content.isConvo()) {

                    if (hasRecordAudioPermission()) {
                        openContent(content);
                    } else {
                        requestRecordAudioPermission(new PermissionCallback() {
                            @Override
                            public void onPermissionDenied() {
                                ToastHelper.showShortToast(getActivity(), getString(R.string.permission_already_denied));
                            }

                            @Override
                            public void onPermissionGranted() {
                                openContent(content);
                            }
                        });
                    }

                } else if (content.isVideo()) {

                    MusicPlayer.getInstance().stop();
                    GameConvoScreen.getInstance().showAnimationOverlay();
                    launchContent(content, false);
                }
            }
        }
    }

    public void setBlockedRecyclerView(RecyclerView blockedTextRecyclerView) {
        this.blockedTextRecyclerView = blockedTextRecyclerView;
    }

    /**
     * Hides progress and content, then shows the message; messageView and the content view must be
     * set.
     */
    protected void showMessage(String msg) {
        messageView.setText(msg);
        if (getProgressView() != null)
            getProgressView().setVisibility(View.GONE);
        getContentView().setVisibility(android.view.View.GONE);
        messageView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Inserts at the front and rebuilds the adapter from the whole list; de-duplication keeps the
     * first occurrence, so the new entry replaces an older one with the same id.
     */
    public void addBlockedText(BlockedTextContent blockedTextContent) {
        blockedTextList.add(0, blockedTextContent);
        setBlockedEmptyVisibility(android.view.View.GONE);

        setBlockedTextAdapter(blockedTextList);
    }

    /**
     * A new menu is built on each call. The restricted list offers allow instead of block, and
     * labels follow the source and type: two named sources get text labels, HTML5GAMES gets game
     * labels, videos get video labels, and conversations and other types hide the browser item.
     * For example, a video on the restricted list shows only allow, titled for videos. The
     * content's source must be non-null, and its type must be non-null unless the source matches
     * one of those two names.
     */
    public void showOptionMenu(android.view.View view, Content content) {
        popupMenu = new ContentPopupMenu(view.getContext(), view, Gravity.CENTER_VERTICAL);
        popupMenu.setContent(content);
        popupMenu.setListener(this);
        popupMenu.inflate(R.menu.video_option_menu);

        if (getListType().equals("restricted")) {
            popupMenu.getMenu().findItem(R.id.block).setVisible(false);
            popupMenu.getMenu().findItem(R.id.allow).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.block).setVisible(true);
            popupMenu.getMenu().findItem(R.id.allow).setVisible(false);
        }

        if (content.getSource().trim().toLowerCase().equals("wolfram") || content.getSource().trim().toLowerCase().equals("wiki")) {
            popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
            popupMenu.getMenu().findItem(R.id.allow).setTitle(getString(R.string.allow_this_text));
        } else {

            if (content.getContentType().equalsIgnoreCase("HTML5GAMES")) {
                popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_game));
                popupMenu.getMenu().findItem(R.id.allow).setTitle(getString(R.string.allow_this_game));

            } else if (content.isVideo()) {
                popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_video));
                popupMenu.getMenu().findItem(R.id.allow).setTitle(getString(R.string.allow_this_video));

            } else if (content.isConvo()) {
                popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
                popupMenu.getMenu().findItem(R.id.allow).setTitle(getString(R.string.allow_this_convo));
                popupMenu.getMenu().findItem(R.id.browser).setVisible(false);

            } else {
                popupMenu.getMenu().findItem(R.id.allow).setTitle(getString(R.string.allow_this_convo));
                popupMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
                popupMenu.getMenu().findItem(R.id.browser).setVisible(false);
            }
        }
        popupMenu.show();
    }


}
