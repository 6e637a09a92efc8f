/*
 * Runs the discover screen: a strip of four icon tabs, each backed by a CategoryFragment child
 * that is created on first use and shows a filtered slice of the category lookups. onCreate
 * connects the view model's live result to lookupObserver. onActivityCreated selects the starting
 * tab, may play a greeting audio clip, and calls loadDefault. The category response is shuffled,
 * extended with synthetic entries and stored in categories, and then the selected tab's child is
 * added and shown. Later tab switches hide every child and show the one for the new tab, but only
 * once categories is set. The fragment also passes content updates and deletions to registered
 * listeners and shows or hides a parental-lock button as security changes, forwarding password
 * results to a pending callback.
 */
package app.screens;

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
import com.belvilio.kai.game.DialogueUtils;
import com.belvilio.kai.game.GameAssetManager;
import com.belvilio.kai.ui.utils.RequestDispatcher;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.ImageTabLayout;

import app.image.ContentDeleteListener;
import app.image.ContentUpdateListener;
import app.image.RetryListener;
import app.ui.ToastHelper;
import app.ui2.PasswordPromptFragment;
import app.viewmodels.DefaultFetchViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DiscoverFragment extends NavigationFragment implements ContentUpdateListener, RetryListener {
    /**
     * Stays null until the first category response arrives; tab selections before then do no
     * fragment work.
     */
    public ArrayList<BaseLookup> categories;
    private View rootView;
    private View channelRoot;
    private View loadingView;
    private View fabParent;
    private View toolbarView;
    private AppCompatImageView searchButton;
    /**
     * Set by setPendingListener, which also enables security. onPasswordVerified or onCancelled
     * uses it once and then clears it.
     */
    private PasswordPromptFragment.Callbacks pendingListener;
    private DefaultFetchViewModel viewModel;
    private RequestDispatcher contentObserver;
    private AppCompatImageView backgroundImage;
    private Toolbar toolbar;
    /**
     * Key of the asynchronous audio load, used by onDestroy to cancel it. It stays null when no
     * greeting audio was requested.
     */
    private String subscriptionKey;

    private void onTabSelectedIndex(int toolId) {

    }

    /**
     * Children are tagged by tab position, so position 2 gives "FRAGMENT_TAG_2". A fragment is
     * created only once per position and reused after that. The lookups are filtered by the tab id
     * at that position, not by the position itself.
     */
    private void showTabFragment(int selectedTabIndex) {
        String tag = "FRAGMENT_TAG_" + selectedTabIndex;
        if (getChildFragmentManager().
                findFragmentByTag(tag)
                == null) {
            CategoryFragment fragment = CategoryFragment
                    .newInstance(filterLookups(tabLayout.getTabId(selectedTabIndex))
                            , tabLayout.getTabId(selectedTabIndex));
            getChildFragmentManager().beginTransaction().add(R.id.discover_fragment_container, fragment, tag).commit();
        }
    }

    /**
     * Returns null for a position whose child showTabFragment has not yet added.
     */
    public Fragment findTabFragment(int index) {
        String tag = "FRAGMENT_TAG_" + index;
        return getChildFragmentManager().
                findFragmentByTag(tag);
    }


    private ImageTabLayout tabLayout;

    public static DiscoverFragment newInstance(Bundle bundle) {
        DiscoverFragment rootFragment = new DiscoverFragment();
        rootFragment.setArguments(bundle);
        return rootFragment;
    }

    private final int initialTab = 0;

    /**
     * Progress is hidden on every result. Only a CategoryLookupResponse triggers tab setup; other
     * successful response types are ignored, and an error response produces a toast. The response
     * itself is dereferenced without a null check.
     */
    private final Observer<ViewModelBaseResponse> lookupObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            if (response.response != null) {
                if (response.response instanceof CategoryLookupResponse) {
                    applyCategories((CategoryLookupResponse) response.response);
                    // This step is needed because the tab was selected in onActivityCreated before
                    // categories existed, so the tab listener skipped the fragment work then.
                    showTabFragment(tabLayout.getSelectedTabIndex());
                    showFragmentAt(tabLayout.getSelectedTabIndex());
                }
            } else if (response.errorResponse != null) {
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            } else if (response.validationErrors != null) {
                response.validationErrors.size();
            }
        }
    };

    public DiscoverFragment() {

    }

    /**
     * Tab id 1 keeps every lookup. Ids 2, 3 and 4 keep lookups whose note is "learning", "howtos"
     * or "games". Id 5 keeps only the two synthetic entries added in applyCategories. Any other id
     * gives an empty list, as does a null categories. Example: a lookup noted "games" appears
     * under id 1 and id 4. The tabs added in onViewCreated use ids 1, 2, 3 and 5.
     */
    private List<BaseLookup> filterLookups(int selectedTab) {
        List<BaseLookup> newLookups = new ArrayList<>();
        if (categories != null)
            for (BaseLookup beanObject : categories) {
                if (selectedTab == 1) {
                    newLookups.add(beanObject);
                } else if (selectedTab == 2) {
                    if (!TextUtils.isEmpty(beanObject.getNote()) && beanObject.getNote().equals("learning"))
                        newLookups.add(beanObject);
                } else if (selectedTab == 4) {
                    if (!TextUtils.isEmpty(beanObject.getNote()) && beanObject.getNote().equals("games"))
                        newLookups.add(beanObject);
                } else if (selectedTab == 3) {
                    if (!TextUtils.isEmpty(beanObject.getNote()) && beanObject.getNote().equals("howtos"))
                        newLookups.add(beanObject);
                } else if (selectedTab == 5) {
                    // Only the "recently watched" (-2) and "favorite" (-1) entries
                    if (TextUtils.isEmpty(beanObject.getNote()) && (beanObject.getId() == -2L || beanObject.getId() == -1L))
                        newLookups.add(beanObject);
                }
            }
        return newLookups;
    }

    /**
     * A single transaction hides every child that is currently visible, so only the fragment shown
     * next stays on screen.
     */
    private void hideAllFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (!fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }
            transaction.commit();
        }
    }

    @Override
    public String getScreenTag() {
        return null;
    }


    private void openSearch(View v) {
        getDashboardActivity().showTextSearchFragment();
    }

    /**
     * Example with a token and shuffled lookups [A, B, C]: the result is [category (-4),
     * recommender (-3), A, B, C, recent (-2), favourite (-1)]. The category entry ends up first
     * because it is inserted at index 0 after the recommender. Without a token the recommender is
     * left out. A null list leaves categories unchanged.
     */
    private void applyCategories(CategoryLookupResponse response) {
        ArrayList<BaseLookup> barr = response.getCategoryBeanList();

        if (barr != null) {
            // The generator is seeded with the current time, so the category order can differ on
            // each load.
            Collections.shuffle(barr, new Random(System.currentTimeMillis()));
            if (NAuth.getInstance().isTokenAvailable()) {
                BaseLookup recommender = new BaseLookup();
                recommender.setId(-3L);
                recommender.setName("\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc67\u200d\ud83d\udc66 " + getString(R.string.recommender_title));
                barr.add(0, recommender);
            }

            BaseLookup category = new BaseLookup();
            category.setId(-4L);
            category.setName("\ud83d\udcfa " + getString(R.string.category_title));
            barr.add(0, category);

            BaseLookup recent = new BaseLookup();
            recent.setId(-2L);
            recent.setName("\ud83c\udfac " + getString(R.string.recent_watched));
            barr.add(recent);

            BaseLookup favourite = new BaseLookup();
            favourite.setId(-1L);
            favourite.setName(getString(R.string.favorite));
            barr.add(favourite);
            categories = barr;

        }
    }

    private void showFragmentAt(int pos) {
        Fragment fragment = findTabFragment(pos);
        if (fragment != null) {
            getChildFragmentManager().
                    beginTransaction()
                    .show(fragment)
                    .commit();
        }
    }

    /**
     * When the screen is shown, the lock button follows the security state. When it is hidden, the
     * dashboard is told to stop the frog talking.
     */
    @Override
    protected void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (visibility) {
            if (fabParent != null) {
                fabParent.setVisibility(isSecurityEnabled() ? View.VISIBLE : View.GONE);
            }
        } else {
            getDashboardActivity().stopFrogTalking();
        }
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(rootView, savedInstanceState);
    }

    /**
     * Cancelling the password prompt hides the lock button and disables security. The cancel is
     * then forwarded once to the pending callback, which is cleared.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (fabParent != null) {
            fabParent.setVisibility(View.GONE);
        }
        disableSecurity();
        if (pendingListener != null) {
            pendingListener.onCancelled();
        }
        pendingListener = null;
    }

    @Override
    public void onRetry() {
        setSecurityEnabled(true);
    }

    /**
     * Left, right and bottom are added to the existing margins, but top replaces the existing top
     * margin with top + 10 px. Example: existing margins (4, 8, 4, 0) and a call with (0, 24, 0,
     * 0) give (4, 34, 4, 0). The existing params must be RelativeLayout params or the cast fails.
     */
    public void setMarginsOf(View view, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(params.leftMargin + left, top + 10, params.rightMargin + right, params.bottomMargin + bottom);
        view.setLayoutParams(params);
    }

    /**
     * Passes the content to onContentDeleted of each non-null registered listener, in the order
     * they were added.
     */
    public void notifyContentSelected(Content content) {
        for (ContentDeleteListener listener : listeners) {
            if (listener != null) {
                listener.onContentDeleted(content);
            }
        }
    }

    /**
     * Storing a callback turns security on. The prompt's outcome later reaches the callback
     * through onPasswordVerified or onCancelled.
     */
    public void setPendingListener(PasswordPromptFragment.Callbacks pendingListener) {
        this.pendingListener = pendingListener;
        enableSecurity();
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
        disableSecurity();
    }

    private final List<ContentDeleteListener> listeners = new ArrayList<>();

    public RequestDispatcher getContentObserver() {
        return contentObserver;
    }

    public void addListener(ContentDeleteListener listener) {
        listeners.add(listener);
    }

    private final List<ContentUpdateListener> contentListeners = new ArrayList<>();

    public void addContentListener(ContentUpdateListener listener) {
        contentListeners.add(listener);
    }

    /**
     * Registers with the dashboard for callbacks and playback; onDestroy undoes this. A restored
     * state selects the saved tab id, and a fresh start uses the argument id; both default to id
     * 1. Greeting audio plays only on a fresh start: position 0 gets a "CHANNELS" clip with
     * "happy", and the last position gets a "MY_LIST" clip with "hope".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDashboardActivity().addCallback(this);
        getDashboardActivity().addPlaybackListener(this);
        showProgress();
        if (savedInstanceState != null) {
            // indexOfTabId turns the saved tab id back into a position, matching how
            // onSaveInstanceState stores the id rather than the position.
            tabLayout.selectTab(tabLayout.indexOfTabId(savedInstanceState.getInt("tab_type", 1)));
        } else {
            tabLayout.selectTab(tabLayout.indexOfTabId(getArguments().getInt("extra.discover.tab", 1)));
            if (tabLayout.getSelectedTabIndex() == 0) {
                String myNewValue = DialogueUtils.pickRandomAudio("CHANNELS");
                this.subscriptionKey = diManager.getAssetLoader().loadAudioAsync(myNewValue, "happy", new GameAssetManager.LoadCallback() {
                    @Override
                    public void onAssetReady(String absolutePath) {
                        getDashboardActivity().playAsset(absolutePath);
                    }

                    @Override
                    public void onAssetMissing(String assetName, String assetType) {

                    }
                });

            } else if (tabLayout.getSelectedTabIndex() == tabLayout.getTabCount() - 1) {
                String myNewValue = DialogueUtils.pickRandomAudio("MY_LIST");
                this.subscriptionKey = diManager.getAssetLoader().loadAudioAsync(myNewValue, "hope", new GameAssetManager.LoadCallback() {
                    @Override
                    public void onAssetReady(String absolutePath) {
                        getDashboardActivity().playAsset(absolutePath);
                    }

                    @Override
                    public void onAssetMissing(String assetName, String assetType) {

                    }
                });

            }
        }


        // The result arrives through lookupObserver, which then creates and shows the selected
        // tab's child.
        viewModel.loadDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            disableSecurity();
        }
        // The dispatcher gets a Handler bound to the thread running onCreate, and it is shut down
        // in onDestroy.
        contentObserver = new RequestDispatcher(new Handler());
        // The view model is scoped to this fragment, and the observer follows this fragment's
        // lifecycle. onDestroy also removes the observer explicitly.
        viewModel = ViewModelProviders.of(this).get(DefaultFetchViewModel.class);
        viewModel.getLiveResult().observe(this, lookupObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_channels_expanded2, container, false);
        return rootView;
    }

    /**
     * Cancels any pending audio load by its key and undoes the registrations made in
     * onActivityCreated. fabParent is dereferenced directly, so the view must have been created.
     */
    @Override
    public void onDestroy() {
        diManager.getAssetLoader().cancelLoad(subscriptionKey);
        disableSecurity();
        getDashboardActivity().removeCallback(this);
        getDashboardActivity().removePlaybackListener(this);
        contentObserver.shutdown();
        fabParent.setVisibility(View.GONE);
        viewModel.getLiveResult().removeObserver(lookupObserver);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (tabLayout != null) {
            outState.putInt("tab_type", tabLayout.getTabId(tabLayout.getSelectedTabIndex()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarView = view.findViewById(R.id.toolbar);
        searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener((view1) -> openSearch(view1));
        loadingView = view.findViewById(R.id.loading);

        tabLayout = view.findViewById(R.id.tab_layout);

        // Four tabs, with ids 1, 2, 3 and 5, sit at positions 0 to 3. Position 3 is the last one,
        // so it gets the MY_LIST greeting and the recent and favourite filter.
        tabLayout.addTab(R.drawable.ic_discover_video_grey
                , R.drawable.ic_discover_video, 1, "");
        tabLayout.addTab(R.drawable.ic_icon_learn_grey,
                R.drawable.ic_icon_learn, 2, "");
        tabLayout.addTab(
                R.drawable.ic_icon_activity_grey,
                R.drawable.ic_icon_activity, 3, "");
        tabLayout.addTab(R.drawable.ic_icon_fav_new_grey,
                R.drawable.ic_icon_fav_new, 5, "");

        fabParent = view.findViewById(R.id.fab_parent_enable);

        // Tapping the lock button hides it, disables security and shows a short toast.
        fabParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabParent.setVisibility(View.GONE);
                disableSecurity();
                ToastHelper.showToastWithDuration(getActivity(), getString(R.string.parental_control_lock), Toast.LENGTH_SHORT);
            }
        });
        backgroundImage = view.findViewById(R.id.background_image);
        // The listener receives a position. The matching tab id goes only to onTabSelectedIndex,
        // and the fragment work waits until categories has been loaded.
        tabLayout.setOnTabSelectedListener(new ImageTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tabStripId) {
                onTabSelectedIndex(tabLayout.getTabId(tabStripId));
                if (categories != null) {
                    hideAllFragments();
                    showTabFragment(tabStripId);
                    showFragmentAt(tabStripId);
                }
            }
        });
        channelRoot = view.findViewById(R.id.discover_channel_root);
    }


    /**
     * The top inset pads the toolbar and pushes the search button down. With a bottom inset, the
     * lock button sits 10 dp above it; for example, density 2 and a 48 px inset give 20 + 48 = 68
     * px. Without a bottom inset it uses the dimension resource.
     */
    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int dpi) {
        super.logWindowInsets(left, top, right, bottom, dpi);
        if (toolbar != null) {
            toolbar.setPadding(0, top, 0, 0);
            setMarginsOf(searchButton, 0, top, 0, 0);
        }
        if (fabParent != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fabParent.getLayoutParams();
            if (bottom > 0) {
                params.bottomMargin = (int) UiHelper.dpToPx(10f, getActivity()) + bottom;
            } else {
                params.bottomMargin = (int) getResources().getDimension(R.dimen.floating_btn_lock_margin_bottom);
            }
            fabParent.setLayoutParams(params);
        }
    }

    public void removeListener(ContentDeleteListener listener) {
        listeners.remove(listener);
    }

    public void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void removeContentListener(ContentUpdateListener listener) {
        contentListeners.remove(listener);
    }

    /**
     * Passes the update to every registered content listener, in the order they were added.
     */
    @Override
    public void onContentUpdated(Content info) {
        for (ContentUpdateListener listener : contentListeners) {
            listener.onContentUpdated(info);
        }
    }


    /**
     * A verified password shows the lock button, then forwards the result once to the pending
     * callback and clears it.
     */
    @Override
    public void onPasswordVerified() {
        super.onPasswordVerified();
        if (fabParent != null) {
            fabParent.setVisibility(View.VISIBLE);
        }
        if (pendingListener != null) {
            pendingListener.onPasswordVerified();
        }
        pendingListener = null;
    }
}
