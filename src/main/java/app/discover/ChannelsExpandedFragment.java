/*
 * Shows a landscape discovery screen where a row of category tabs and a separate favorites button
 * each switch to a child ContentListFragment fed with a filtered slice of category lookups. On
 * creation the fragment gets a view model and observes its result. onActivityCreated selects the
 * starting tab and asks the model to load. The observer then shuffles the returned categories,
 * adds fixed entries, stores them in lookups and shows the fragment for the selected tab. Tab and
 * button clicks hide every child fragment, create the one for the chosen tag if it is absent and
 * show it, with the header colour and background image following the tab id. A parental lock
 * button and a pending PasswordPromptFragment callback are tied to the superclass security state,
 * and content events are relayed to registered listener lists.
 */
package app.discover;

import app.screens.DelayedProgressFragment;
import app.screens.SearchResultFragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.lookups.BaseLookup;
import com.belvilio.kai.corella.responses.lookups.CategoryLookupResponse;
import com.belvilio.kai.ui.utils.RequestDispatcher;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.ImageTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.image.ContentDeleteListener;
import app.image.ContentUpdateListener;
import app.image.RetryListener;

import app.viewmodels.DefaultFetchViewModel;

import app.ui.ToastHelper;

import app.util.SoundEffects;

import app.speech.Phrases;

import app.ui2.PasswordPromptFragment;

/**
 * Acts as its own ContentUpdateListener, RetryListener and click handler; the search and favorites
 * buttons share onClick.
 */
public class ChannelsExpandedFragment extends DelayedProgressFragment implements ContentUpdateListener, RetryListener, View.OnClickListener {

    /**
     * Categories used by every tab; null until the first CategoryLookupResponse arrives, and while
     * null the tab and favorites handlers only change header colours without touching child
     * fragments.
     */
    public ArrayList<BaseLookup> lookups;
    /**
     * Receivers of notifyContentSelected; the ArrayList lets the same listener be added twice, and
     * remove drops only one occurrence.
     */
    private final List<ContentDeleteListener> contentListeners = new ArrayList<>();
    /**
     * Receivers of onContentUpdated, called in registration order.
     */
    private final List<ContentUpdateListener> selectionListeners = new ArrayList<>();
    private RequestDispatcher contentObserver;
    private View loadingView;
    private View inflatedView;
    private ImageTabLayout tabLayout;
    private String trackingKey;
    private View headerView;
    private Toolbar toolbar;
    private AppCompatImageView searchButton;
    private AppCompatImageView favListButton;
    /**
     * Pending one-shot callback set by setCallback; cleared after it is told of verification or
     * cancellation.
     */
    private PasswordPromptFragment.Callbacks callback;
    private DefaultFetchViewModel viewModel;
    private AppCompatImageView backgroundImage;
    private View fabParent;
    private View channelRoot;

    /**
     * Creates a child fragment for a tab only once, keyed by a tag built from the tab position, so
     * returning to a tab reuses the hidden fragment instead of adding a second copy. The list
     * passed in is filtered by the tab's id, not its position.
     */
    private void addCategoryFragment(int position) {
        String tag = "FRAGMENT_TAG_" + position;
        Fragment contentFragment = getChildFragmentManager().findFragmentByTag(tag);
        if (contentFragment == null) {
            contentFragment = ContentListFragment.newInstance(filterLookups(tabLayout.getTabId(position)), tabLayout.getTabId(position), tabLayout.getTabText(position));
            getChildFragmentManager().beginTransaction().add(R.id.discover_fragment_container, contentFragment, tag).commit();
        }
    }

    /**
     * Favorites are not a tab; they use the fixed tag ending in 6 and the id 6 filter, so
     * showFragment(6) and findFragment(6) find this fragment.
     */
    private void addFavoriteFragment() {
        String tag = "FRAGMENT_TAG_6";
        Fragment contentFragment = getChildFragmentManager().findFragmentByTag(tag);
        if (contentFragment == null) {
            contentFragment = ContentListFragment.newInstance(filterLookups(6), 6, "");
            getChildFragmentManager().beginTransaction().add(R.id.discover_fragment_container, contentFragment, tag).commit();
        }
    }

    public static ChannelsExpandedFragment newInstance(final Bundle arguments) {
        ChannelsExpandedFragment contentPlaylistFragment = new ChannelsExpandedFragment();
        contentPlaylistFragment.setArguments(arguments);

        return contentPlaylistFragment;
    }

    /**
     * Returns a new list of the lookups that belong to a tab id, keeping their order; an unknown
     * id or null lookups gives an empty list. Ids 1 and 2 split on whether the note contains
     * "km.convo", ids 3, 4, 5 and 7 need an exact note, and id 6 takes only entries with no note
     * and id -1, -2 or -3. For example, a note of "km.convo.math" lands in tabs 1 and 5, and the
     * -4 entry with note "safe_channel" lands in tab 2.
     */
    private List<BaseLookup> filterLookups(int tabType) {
        List<BaseLookup> list = new ArrayList<>();

        if (lookups != null) {

            for (BaseLookup lookup : lookups) {
                if (tabType == 1) { // Filtering "convo" entries

                    if (!TextUtils.isEmpty(lookup.getNote()) && lookup.getNote().contains("km.convo")) {
                        list.add(lookup);
                    }

                } else if (tabType == 2) { // Filtering entries outside "convo"

                    if (!TextUtils.isEmpty(lookup.getNote()) && !lookup.getNote().contains("km.convo")) {
                        list.add(lookup);
                    }
                } else if (tabType == 3) {
                    if (!TextUtils.isEmpty(lookup.getNote()) && lookup.getNote().equals("km.convo.reading")) {
                        list.add(lookup);
                    }
                } else if (tabType == 5) {
                    if (!TextUtils.isEmpty(lookup.getNote()) && lookup.getNote().equals("km.convo.math")) {
                        list.add(lookup);
                    }
                } else if (tabType == 4) {
                    if (!TextUtils.isEmpty(lookup.getNote()) && lookup.getNote().equals("km.convo.thinking")) {
                        list.add(lookup);
                    }
                } else if (tabType == 7) {
                    if (!TextUtils.isEmpty(lookup.getNote()) && lookup.getNote().equals("km.convo.minigame")) {
                        list.add(lookup);
                    }
                } else if (tabType == 6) {
                    // Only the entries added in populateCategories without a note qualify; -4 has
                    // a note, so it never shows under favorites.
                    if (TextUtils.isEmpty(lookup.getNote()) && ((lookup.getId() == -2) || (lookup.getId() == -1) || (lookup.getId() == -3))) {
                        list.add(lookup);
                    }
                }

            }

        }

        return list;
    }

    /**
     * Hides every visible child fragment in one transaction, so only the fragment shown next is
     * visible; fragments that are already hidden are skipped.
     */
    private void hideAllFragments() {
        // hide all the fragments
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                if (!fragment.isHidden()) {
                    fragmentTransaction.hide(fragment);
                }
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * Tapping the lock button hides it, turns security off and tells the user with a short toast.
     */
    private void onParentalLockClicked(View v) {
        fabParent.setVisibility(View.GONE);
        disableSecurity();
        ToastHelper.showToastWithDuration(getActivity(), getString(R.string.parental_control_lock), Toast.LENGTH_SHORT);
    }

    /**
     * Header colours follow the tab id even before data arrives. The fragment swap waits for
     * lookups, and once they arrive the response observer shows the selected tab's fragment.
     */
    private void onTabSelected(int position) {
        SoundEffects.playClick(requireContext());
        updateHeaderColors(tabLayout.getTabId(position));
        if (lookups != null) {
            hideAllFragments();
            addCategoryFragment(position);
            showFragment(position);
        }
    }

    /**
     * Ids without a case, such as 0, leave the header and background unchanged.
     */
    private void updateHeaderColors(int type) {
        switch (type) {
            case 1:
                headerView.setBackgroundColor(getResources().getColor(R.color.discover_all_title_bg));
                backgroundImage.setImageResource(R.drawable.bg_all);
                break;

            case 2:
                headerView.setBackgroundColor(getResources().getColor(R.color.discover_video_title_bg));
                backgroundImage.setImageResource(R.drawable.bg_video);
                break;

            case 6:
                headerView.setBackgroundColor(getResources().getColor(R.color.discover_fav_title_bg));
                backgroundImage.setImageResource(R.drawable.bg_favorite);
                break;

            case 3:
                headerView.setBackgroundColor(getResources().getColor(R.color.discover_reading_title_bg));
                backgroundImage.setImageResource(R.drawable.bg_reading);
                break;

            case 4:
                headerView.setBackgroundColor(getResources().getColor(R.color.discover_thinking_title_bg));
                backgroundImage.setImageResource(R.drawable.bg_thinking);
                break;
            case 5:
                headerView.setBackgroundColor(getResources().getColor(R.color.discover_math_title_bg));
                backgroundImage.setImageResource(R.drawable.bg_math);
                break;
            case 7:
                headerView.setBackgroundColor(getResources().getColor(R.color.discover_games_title_bg));
                backgroundImage.setImageResource(R.drawable.bg_minigame);
                break;
        }
    }

    /**
     * Shuffles the server categories with a time-seeded Random so each load gets a different
     * order, then adds fixed entries. Both front inserts use index 0, so the -4 entry ends up
     * ahead of -3, while -2 and -1 are appended. With categories A and B and a token, the result
     * is -4, -3, then A and B in shuffled order, then -2, -1. A null list leaves lookups
     * unchanged.
     */
    private void populateCategories(CategoryLookupResponse response) {
        ArrayList<BaseLookup> categoryList = response.getCategoryBeanList();
        if (categoryList != null) {
            Collections.shuffle(categoryList, new Random(System.currentTimeMillis()));
            // The recommendation entry is added only while an auth token is present.
            if (NAuth.getInstance().isTokenAvailable()) {
                //Recommendation Related
                BaseLookup lookupRecommended = new BaseLookup();
                lookupRecommended.setId(-3L);
                lookupRecommended.setName("\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc67\u200d\ud83d\udc66 " + getString(R.string.recommender_title));
                categoryList.add(0, lookupRecommended);
            }

            // Category related
            BaseLookup lookupExp = new BaseLookup();
            lookupExp.setId(-4L);
            lookupExp.setNote("safe_channel");
            lookupExp.setName("\ud83d\udcfa " + getString(R.string.category_title));
            categoryList.add(0, lookupExp);

            // "Recent Watched" categories
            BaseLookup lookupMain = new BaseLookup();
            lookupMain.setId(-2L);
            lookupMain.setName("\ud83c\udfac " + getString(R.string.recent_watched));
            categoryList.add(lookupMain);

            BaseLookup lookup = new BaseLookup();
            lookup.setId(-1L);
            lookup.setName(getString(R.string.favorite));
            categoryList.add(lookup);

            // The response's own list, after these inserts, becomes the source for every later
            // filter.
            lookups = categoryList;
        }
    }

    /**
     * Does nothing if no fragment has the tag for that position yet.
     */
    private void showFragment(int position) {
        Fragment contentFragment = findFragment(position);
        if (contentFragment != null) {
            getChildFragmentManager().beginTransaction().show(contentFragment).commit();
        }
    }

    /**
     * When the screen is shown, the lock button follows the security flag, the dashboard's
     * category UI is disabled and the screen is locked to sensor landscape. When it is hidden, the
     * dashboard stops talking and re-enables the category UI. The null check covers the button not
     * yet having been looked up.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            if (fabParent != null) {
                fabParent.setVisibility(isSecurityEnabled() ? View.VISIBLE : View.GONE);
            }
            getDashboardActivity().disableCategoryUi();
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getDashboardActivity().stopFrogTalking();
            getDashboardActivity().enableCategoryUi();
        }
    }

    /**
     * Installs the toolbar as the support action bar before the superclass builds its ActionBar;
     * the host activity must be an AppCompatActivity or the cast fails.
     */
    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {

        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    /**
     * Password entry was cancelled: hide the lock button, turn security off, forward to the
     * pending callback once and drop it.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (fabParent != null) {
            fabParent.setVisibility(View.GONE);
        }
        disableSecurity();
        if (callback != null) {
            callback.onCancelled();
        }
        callback = null;
    }

    /**
     * Retry turns security back on.
     */
    @Override
    public void onRetry() {
        setSecurityEnabled(true);
    }

    /**
     * Applies system insets: the toolbar gets the top inset as padding, the search button gets the
     * side inset on its right margin, and the lock button sits above the bottom inset. With a
     * bottom inset its margin is 10dp in pixels plus the inset; without one it falls back to the
     * dimension resource.
     */
    @Override
    protected void logWindowInsets(int statusBar, int topPadding, int sideLayouts, int bottomPadding, int rootBottomMargin) {
        super.logWindowInsets(statusBar, topPadding, sideLayouts, bottomPadding, rootBottomMargin);

        if (toolbar != null) {
            toolbar.setPadding(0, topPadding, 0, 0);
            setViewMargins(searchButton, 0, 0, sideLayouts, 0);
        }
        if (fabParent != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fabParent.getLayoutParams();
            if (bottomPadding > 0) {
                lp.bottomMargin = (int) UiHelper.dpToPx(10, getActivity()) + bottomPadding;
            } else {
                lp.bottomMargin = (int) getResources().getDimension(R.dimen.floating_btn_lock_margin_bottom);
            }
            fabParent.setLayoutParams(lp);
        }
    }

    /**
     * Adds l, t and b to the view's existing margins but sets the right margin to r plus 10
     * pixels, without the old right margin. Existing margins of (4, 2, 8, 0) with (0, 0, 16, 0)
     * become (4, 2, 26, 0). The view's params must be RelativeLayout ones for the cast to hold;
     * missing params are replaced by wrap_content ones.
     */
    public void setViewMargins(View v, int l, int t, int r, int b) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (p == null) {
            p = new RelativeLayout.LayoutParams(-2, -2);
        }
        p.setMargins(p.leftMargin + l, t + p.topMargin, r + 10, p.bottomMargin + b);
        v.setLayoutParams(p);
    }

    /**
     * Passes the content to each registered delete listener's onContentDeleted, skipping null
     * entries.
     */
    public void notifyContentSelected(final Content content) {
        for (ContentDeleteListener listener : contentListeners) {
            if (null != listener)
                listener.onContentDeleted(content);
        }
    }

    @Override
    public String getScreenTag() {
        return null;
    }

    /**
     * Stores the callback and switches security on; the callback is answered once by
     * onPasswordVerified or onCancelled.
     */
    public void setCallback(PasswordPromptFragment.Callbacks callback) {
        this.callback = callback;
        enableSecurity();
    }

    @Override
    public void hideProgress() {
        // loadingView is set in onViewCreated, so this needs the view to exist.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * onCancel only turns security off; unlike onCancelled, it leaves the lock button and pending
     * callback alone.
     */
    @Override
    public void onCancel() {
        disableSecurity();
    }

    /**
     * Uses the same tag scheme as addCategoryFragment, so position 6 returns the favorites
     * fragment.
     */
    public Fragment findFragment(int position) {
        String tag = "FRAGMENT_TAG_" + position;
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    public RequestDispatcher getObserver() {
        return contentObserver;
    }

    public void addContentListener(final ContentDeleteListener contentListener) {
        contentListeners.add(contentListener);
    }

    /**
     * Registers with the dashboard, shows the spinner and picks the starting tab before asking the
     * view model to load. A restored state reselects the saved tab id; otherwise the argument
     * "extra.conversation.library" chooses it, defaulting to id 1 and greeting the user. Ids are
     * turned into positions through indexOfTabId.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDashboardActivity().addCallback(this);
        getDashboardActivity().addPlaybackListener(this);

        showProgress();

        if (savedInstanceState != null) {
            tabLayout.selectTab(tabLayout.indexOfTabId(savedInstanceState.getInt("tab_type", 1)));
        } else {
            tabLayout.selectTab(tabLayout.indexOfTabId(getArguments().getInt("extra.conversation.library", 1)));
            getDashboardActivity().speakAndShow(Phrases.WELCOME);
        }

        // The result comes back through viewModelObserver, which hides the spinner and builds the
        // fragment for whichever tab is selected at that point.
        viewModel.loadDefault();
    }

    @Override
    public void onClick(View view) {
        SoundEffects.playClick(requireContext());
        // Favorites clear the tab selection and use header id 6; search is handed to the
        // dashboard.
        if (view.getId() == R.id.favListButton) {
            tabLayout.deselectAll();
            updateHeaderColors(6);
            if (lookups != null) {
                hideAllFragments();
                addFavoriteFragment();
                showFragment(6);
            }
        } else if (view.getId() == R.id.searchButton) {
            getDashboardActivity().showTextSearchFragment();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Security is reset only on a fresh start, so a recreated fragment keeps the superclass's
        // state.
        if (savedInstanceState == null) {
            disableSecurity();
        }

        contentObserver = new RequestDispatcher(new Handler());
        // The view model is scoped to this fragment and the observer to its lifecycle;
        // viewModelObserver is an instance field set at construction, so it exists by now.
        viewModel = ViewModelProviders.of(this).get(DefaultFetchViewModel.class);

        viewModel.getLiveResult().observe(this, viewModelObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflatedView = inflater.inflate(R.layout.layout_channels_expanded2, container, false);

        return inflatedView;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onActivityCreated and the observer from onCreate, stops
        // the dispatcher and re-enables the dashboard category UI before the superclass tears
        // down.
        diManager.getAssetLoader().cancelLoad(trackingKey);
        disableSecurity();
        getDashboardActivity().removeCallback(this);
        getDashboardActivity().removePlaybackListener(this);
        getDashboardActivity().enableCategoryUi();
        contentObserver.shutdown();
        fabParent.setVisibility(View.GONE);

        viewModel.getLiveResult().removeObserver(viewModelObserver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home clears SearchResultFragment's static backPressed flag before navigating back; the
        // item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            SoundEffects.playClick(requireContext());
            SearchResultFragment.backPressed = false;

            getDashboardActivity().goBack();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (tabLayout != null) {
            // Saves the selected tab's id rather than its index; onActivityCreated turns it back
            // into a position with indexOfTabId.
            outState.putInt("tab_type", tabLayout.getTabId(tabLayout.getSelectedTabIndex()));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the views and builds six tabs with ids 1, 2, 3, 4, 5 and 7; id 6 has no tab and
     * belongs to the favorites button. Each addTab call gets two drawables, an id and a label, and
     * the ids are what filterLookups and updateHeaderColors switch on.
     */
    @Override
    public void onViewCreated(final @NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header whose colour changes is the same toolbar view that setupActionBar installs.
        headerView = view.findViewById(R.id.toolbar);

        searchButton = view.findViewById(R.id.searchButton);
        favListButton = view.findViewById(R.id.favListButton);
        searchButton.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading);
        tabLayout = view.findViewById(R.id.tab_layout);

        tabLayout.addTab(R.drawable.convo_red, R.drawable.convo, 1, getString(R.string.lessons));
        tabLayout.addTab(R.drawable.video_red, R.drawable.video, 2, getString(R.string.videos));
        tabLayout.addTab(R.drawable.reading_red, R.drawable.reading, 3, getString(R.string.reading));
        tabLayout.addTab(R.drawable.think_red, R.drawable.think, 4, getString(R.string.thinking));
        tabLayout.addTab(R.drawable.math_red, R.drawable.math, 5, getString(R.string.maths));
        tabLayout.addTab(R.drawable.mini_games, R.drawable.mini_games_selected, 7, getString(R.string.mini_games));
        fabParent = view.findViewById(R.id.fab_parent_enable);
        fabParent.setOnClickListener(view1 -> onParentalLockClicked(view1));
        backgroundImage = view.findViewById(R.id.background_image);

        tabLayout.setOnTabSelectedListener(position -> onTabSelected(position));
        favListButton.setOnClickListener(this);

        channelRoot = view.findViewById(R.id.discover_channel_root);
    }

    public void addSelectionListener(final ContentUpdateListener listener) {
        selectionListeners.add(listener);
    }

    public void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void removeContentListener(final ContentDeleteListener contentListener) {
        contentListeners.remove(contentListener);
    }

    /**
     * Relays each update to every selection listener in order.
     */
    @Override
    public void onContentUpdated(Content content) {
        for (ContentUpdateListener listener : selectionListeners) {
            listener.onContentUpdated(content);
        }
    }

    public void removeSelectionListener(final ContentUpdateListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Password verified: show the lock button, forward to the pending callback once and drop it.
     */
    @Override
    public void onPasswordVerified() {
        super.onPasswordVerified();
        if (fabParent != null) {
            fabParent.setVisibility(View.VISIBLE);
        }

        if (callback != null) {
            callback.onPasswordVerified();
        }
        callback = null;
    }

    /**
     * Handles each view-model result. It hides the spinner; for a category response it stores the
     * lookups, then adds and shows the fragment for the currently selected tab index. An error
     * response shows a toast, and other response types are ignored.
     */
    private final Observer<ViewModelBaseResponse> viewModelObserver = new Observer<ViewModelBaseResponse>() {

        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            if (response.response != null) {
                if (response.response instanceof CategoryLookupResponse) {
                    populateCategories((CategoryLookupResponse) response.response);
                    addCategoryFragment(tabLayout.getSelectedTabIndex());
                    showFragment(tabLayout.getSelectedTabIndex());
                }

            } else {
                if (response.errorResponse != null) {
                    showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
                } else if (response.validationErrors != null) {
                    int errorCount = response.validationErrors.size();
                }
            }
        }

    };

}
