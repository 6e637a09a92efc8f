/*
 * Shows a horizontal learning path of content for the active profile, pages it in through
 * LearningPathViewModel, and opens a tapped item according to its kind. Page results reach
 * contentObserver, which drops repeated content ids through contentMap and adds a "randContent"
 * placeholder item whenever the adapter has none. Tapping that placeholder calls
 * fetchRandomContent, and its result reaches randomObserver, which opens one random non-article
 * item. The static randomContentPending flag blocks other clicks between those two steps. Becoming
 * visible reloads the list if the active profile id changed, may play a cloud intro animation, and
 * requests sensor landscape orientation.
 */
package app.learning;

import app.screens.DashboardChatFragment;
import app.screens.GameScoreFragment;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.imageGenerate.StatusPayload;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.ui.utils.CenterLinearLayoutManager;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;
import com.belvilio.kai.ui.views.StrokeAppCompatTextView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.image.ContentUpdateListener;
import app.viewmodels.ContentModerationViewModel;

import app.ui.ToastHelper;

import app.util.SoundEffects;

/**
 * Acts as its own click listener, load-more resolver, adapter click listener and content update
 * listener, so every callback lands on this instance.
 */
public class LearningPathFragment extends GameScoreFragment implements View.OnClickListener,
        MyRecyclerView.LoadMoreListener, LearningContentAdapter.ContentClickListener, ContentUpdateListener {

    /**
     * Static, so it is shared by every instance and outlives the fragment. It is set in
     * openContent and cleared once the random fetch has opened its pick, found nothing or failed.
     */
    public static boolean randomContentPending;
    /**
     * Cleared by ContentPreviewFragment when its player closes.
     */
    public static boolean showingPlayer;

    MyRecyclerView learningPathRecyclerView;
    ConstraintLayout learningPathRootView;
    AppCompatImageView kmLogo;
    AppCompatImageView cloudRight, cloudLeft;

    AppCompatImageView exploreButton;
    AppCompatImageView gameButton;
    AppCompatImageView profileImageView;
    LinearLayoutCompat profileContainer;
    StrokeAppCompatTextView profileNameTextView;
    View backgroundView;
    AVLoadingIndicatorView loadingIndicator;


    private LearningContentAdapter adapter;

    private LearningPathViewModel viewModel;
    private Profile profile;
    private final List<ContentUpdateListener> contentUpdateListeners = new ArrayList<>();
    /**
     * Stays -1 until loadProfile finds an active profile; onVisibilityChanged reloads whenever
     * this differs from the active profile's id.
     */
    private long profileId = -1;
    /**
     * Holds every content item added since the last reset, keyed by content id, so that later
     * pages cannot add duplicates; it is created in onCreate.
     */
    private HashMap<String, Content> contentMap;

    public static LearningPathFragment newInstance(Bundle args) {
        LearningPathFragment fragment = new LearningPathFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private AlertDialog permissionDialog;
    private Observer<Boolean> permissionObserver;

    /**
     * Handles page results. A blocked result stops further load-more, and an unflagged response
     * replaces the whole list while a flagged one appends to it. An empty page triggers another
     * load if more pages exist; otherwise the list keeps at least the placeholder.
     */
    private final Observer<ContentModerationViewModel.FlaggedResponse> contentObserver = new Observer<ContentModerationViewModel.FlaggedResponse>() {
        @Override
        public void onChanged(@Nullable ContentModerationViewModel.FlaggedResponse result) {
            hideProgress();
            learningPathRecyclerView.loadingDone();

            if (result.blocked) learningPathRecyclerView.noMoreToLoad();
            if (result.response != null) {
                diManager.getPreferences().setLastLoadedTime(System.currentTimeMillis());
                if (!result.flagged) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    // The map must be cleared before filterNewContent runs, or items from the
                    // replaced list would be dropped as duplicates.
                    contentMap.clear();
                }
                ContentResponse response = (ContentResponse) result.response;
                // filterNewContent also records each kept id, so an id repeated inside one page
                // keeps only its first occurrence.
                List<Content> contents = filterNewContent(response.getContentStorage().getContentList());

                if (contents != null && contents.size() > 0) {
                    Content content = null;
                    List<Content> contentList = new ArrayList<>();
                    Content randContent = new Content();
                    randContent.setId("randContent");
                    // Searches for an existing placeholder so that appending a page never adds a
                    // second one.
                    for (Content itemList : adapter.getItems()) {
                        if (itemList.getId() != null && itemList.getId().equals("randContent")) {
                            content = itemList;
                        }
                    }
                    if (content == null) contentList.add(randContent);
                    contentList.addAll(contents);
                    if (contentList.size() > 0) {
                        adapter.addAll(contentList);
                        // A count equal to the batch size means the adapter was empty, so a full
                        // refresh is used; otherwise, for example with 10 items plus 5 new ones,
                        // the count becomes 15 and positions 10 to 14 are reported as inserted.
                        if (adapter.getItemCount() == contentList.size())
                            adapter.notifyDataSetChanged();
                        else
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - contentList.size(), contentList.size());
                    }

                } else {
                    // Skips pages that yield nothing new while more pages remain, so the screen
                    // never settles on an empty list too early.
                    if (adapter.getItemCount() == 0 && viewModel.hasNextPage()) {
                        showProgress();
                        onLoadMore();
                    } else {
                        learningPathRecyclerView.checkLoadMore();
                        // The adapter is empty here, so the search below finds nothing and exactly
                        // one placeholder is added, leaving the random-pick item as the only
                        // entry.
                        if (adapter.getItemCount() < 1) {
                            Content content = null;
                            List<Content> contentList = new ArrayList<>();
                            Content randContent = new Content();
                            randContent.setId("randContent");
                            for (Content itemList : adapter.getItems()) {
                                if (itemList.getId() != null && itemList.getId().equals("randContent")) {
                                    content = itemList;
                                }
                            }
                            if (content == null) contentList.add(randContent);
                            if (contentList.size() > 0) {
                                adapter.addAll(contentList);
                                if (adapter.getItemCount() == contentList.size()) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyItemRangeInserted(adapter.getItemCount() - contentList.size(), contentList.size());
                                }
                            }
                        }
                    }
                }
            } else if (result.errorResponse != null) {
                // Both error kinds end the loading state; only a server error shows a toast.
                learningPathRecyclerView.finishLoad();
                ErrorResponse errorResponse = result.errorResponse;
                showErrorToast(errorResponse.errorCode, errorResponse.requestUrl);
            } else if (result.validationErrors != null) {
                learningPathRecyclerView.finishLoad();
            }
        }
    };

    /**
     * Keeps non-null items whose id is not yet in contentMap and records them. With A already in
     * the map, the list [A, null, B, B] returns [B] and adds B to the map.
     */
    private List<Content> filterNewContent(List<Content> contentList) {
        List<Content> filteredList = new ArrayList<>();
        for (Content c : contentList) {
            if (c != null) {
                if (!contentMap.containsKey(c.getContentId())) {
                    filteredList.add(c);
                    contentMap.put(c.getContentId(), c);
                }
            }
        }
        return filteredList;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request,
     * either directly or after the rationale dialog, and returns false, so the caller must wait
     * for a later signal.
     */
    private boolean ensureRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.RECORD_AUDIO)) {
                // The dialog is kept in a field so onVisibilityChanged can dismiss it when the
                // fragment is hidden.
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.permission_rationale)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 2349);
                            }
                        }).create();
                permissionDialog.show();
            } else {
                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 2349);
            }
            return false;
        }
        return true;
    }

    /**
     * Hides the list and controls while the clouds animate; the background, clouds and loading
     * indicator are left as they are.
     */
    private void hideContentViews() {
        learningPathRecyclerView.setVisibility(View.GONE);
        exploreButton.setVisibility(View.GONE);
        gameButton.setVisibility(View.GONE);
        profileContainer.setVisibility(View.GONE);
        kmLogo.setVisibility(View.GONE);
    }

    /**
     * Result of fetchLearningPath. It picks one non-article item at random and opens it. Once it
     * is opened, or on an empty result or an error, randomContentPending is cleared so clicks work
     * again.
     */
    private final Observer<ViewModelBaseResponse> randomObserver = response -> {
        hideProgress();

        if (response.response != null) {
            ContentResponse contentResponse = (ContentResponse) response.response;
            List<Content> contentList = new ArrayList<>();

            // Articles are skipped because openContent only shows an "unavailable" toast for them.
            for (Content itemList : contentResponse.getContentStorage().getContentList()) {
                if (!itemList.isArticle()) {
                    contentList.add(itemList);
                }
            }
            if (contentList.size() > 0) {
                // nextInt(size) returns an index from 0 to size-1; with 3 candidates it picks 0, 1
                // or 2 with equal chance.
                openContent(contentList.get(new Random().nextInt(contentList.size())));
                randomContentPending = false;
            } else {
                ToastHelper.showToastWithDuration(getActivity(), "No Content Found", Toast.LENGTH_LONG);
                randomContentPending = false;
            }

        } else if (response.errorResponse != null) {
            showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            randomContentPending = false;
        } else {
            randomContentPending = false;
        }
    };

    /**
     * Called 2000 ms after the explore click, matching the outro duration; it passes an empty
     * bundle.
     */
    private void navigateToExplore() {
        Bundle bundle = new Bundle();
        getDashboardActivity().showDetailFragment(bundle);
    }

    /**
     * Runs on each visibility notification after a convo tap that had to request permission. On
     * the first visible=true it opens the conversation, then detaches and clears the observer so
     * the open happens once.
     */
    private void onConvoPermissionResult(Content content, Boolean isVisible) {
        if (isVisible != null && isVisible) {
            getDashboardActivity().openConvoContent(content, isSecurityEnabled());
            if (permissionObserver != null) {
                removeVisibilityObserver(permissionObserver);
                permissionObserver = null;
            }
        }
    }

    /**
     * Shows progress only when the list is on screen, because during the intro the list is hidden.
     * It re-enables load-more, which a blocked result may have turned off, then clears and
     * refreshes the view model. The id map is emptied so reloaded items are not treated as
     * duplicates.
     */
    private void resetContent() {
        if (learningPathRecyclerView.getVisibility() == View.VISIBLE) showProgress();
        if (adapter.getItemCount() > 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        learningPathRecyclerView.enableLoadMore();
        viewModel.clear();
        viewModel.refresh();
        contentMap.clear();
    }

    /**
     * Leaves profileId and the header unchanged when no profile is active.
     */
    private void loadProfile() {
        profile = diManager.getPreferences().getActiveProfile();
        if (profile != null) {
            profileId = profile.getId();
            diManager.getImageLoader().loadImage(profile.getProfileIconUrl(), profileImageView, R.color.score_dashboard_background);
            profileNameTextView.setText(profile.getName());
        }
    }

    private void showContentViews() {
        learningPathRecyclerView.setVisibility(View.VISIBLE);
        exploreButton.setVisibility(View.VISIBLE);
        gameButton.setVisibility(View.VISIBLE);
        profileContainer.setVisibility(View.VISIBLE);
        kmLogo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // The comparison must run before loadProfile, which overwrites profileId with the
            // active id; in the reverse order a profile switch would never reload the list.
            if (diManager.getPreferences().getActiveProfile() != null && profileId != diManager.getPreferences().getActiveProfile().getId()) resetContent();
            loadProfile();
            // The intro flag is cleared before the animation starts, so it plays once for each
            // time the explore button sets it.
            if (getDashboardActivity().shouldPlayIntroAnimation()) {
                getDashboardActivity().setPlayIntroAnimation(false);
                playIntroAnimation();
            }

            // The orientation status is sent to the activity as a JSON string built by Gson from
            // the payload.
            StatusPayload statusPayload = new StatusPayload(false, "landscape_left");
            Gson gson = new Gson();
            String strObj = gson.toJson(statusPayload);
            getDashboardActivity().setOrientationStatus(strObj);
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getDashboardActivity().enableCategoryUi();
            getDashboardActivity().resumeGame();

        } else {
            // The rationale dialog is dismissed when the fragment is hidden so it does not stay
            // over another screen.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
    }

    @Override
    protected String getScreenTag() {
        return null;
    }

    @Override
    protected void applyScoreState() {

    }

    /**
     * Also called from contentObserver to move past pages that added nothing.
     */
    @Override
    public void onLoadMore() {
        viewModel.refresh();
    }

    @Override
    public void onContentClick(Content content) {
        // Speech is stopped even when the click is ignored because a random pick is pending.
        getDashboardActivity().stopAllSpeech();
        if (!randomContentPending) {
            SoundEffects.playClick(requireContext());
            openContent(content);
        }
    }

    /**
     * Fades the background from 0 to 1 over 2000 ms while each cloud slides in from one full
     * screen width off its side. Width comes from the system display metrics, not from this view.
     */
    void playIntroAnimation() {

        hideContentViews();

        backgroundView.setAlpha(0f);
        backgroundView.animate()
                .setDuration(2000)
                .alpha(1f);

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        cloudLeft.setTranslationX(-screenWidth);
        cloudRight.setTranslationX(screenWidth);

        cloudLeft.animate()
                .setDuration(2000)
                .translationX(0);
        cloudRight.animate()
                .setDuration(2000)
                .translationX(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    // Content views reappear only when the right cloud finishes. The listener is
                    // removed afterwards so later animations on cloudRight do not show them again.
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        showContentViews();
                        cloudRight.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });


    }

    /**
     * Reverses the intro: the background fades out and the clouds slide one screen width outward.
     * Setting a no-op listener on cloudRight's animator replaces any intro listener still
     * attached, so a cut-short intro cannot re-show the content views.
     */
    void playOutroAnimation() {

        backgroundView.setAlpha(1f);
        backgroundView.animate()
                .setDuration(2000)
                .alpha(0f);

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;


        cloudLeft.animate()
                .setDuration(2000)
                .translationX(-screenWidth);
        cloudRight.animate()
                .setDuration(2000)
                .translationX(screenWidth)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });
    }

    /**
     * The callback registered here is removed in onDestroy. resetContent then requests the first
     * page.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDashboardActivity().addCallback(this);
        getDashboardActivity().handleAction(0);
        resetContent();
    }


    @Override
    public void onClick(View view) {
        // The debounce runs before the pending check, so a blocked click is still debounced.
        UiHelper.debounceClick(view, handler);
        if (!randomContentPending) {
            SoundEffects.playClick(requireContext());
            if (view.getId() == exploreButton.getId()) {

                // The explore flow hides the content views, runs the outro and sets the intro flag
                // so that returning to this screen plays the intro. Navigation is delayed 2000 ms
                // to match the outro.
                getDashboardActivity().disableCategoryUi();
                playOutroAnimation();
                getDashboardActivity().setPlayIntroAnimation(true);
                getDashboardActivity().handleAction(0);

                hideContentViews();

                new Handler().postDelayed(() -> navigateToExplore(), 2000);

            } else if (view.getId() == gameButton.getId()) {
                Bundle args = new Bundle();
                args.putInt("extra.conversation.library", 7);
                getDashboardActivity().showChannelsExpandedFragment(args);
            } else if (view.getId() == profileContainer.getId()) {
                // The profile flag is reset before the parent menu opens.
                DashboardChatFragment.profileOpened = false;
                getDashboardActivity().showParentMenuFragment();
            }
        }
    }

    /**
     * Observers are tied to the fragment's lifecycle, not the view's, so they outlive view
     * recreation. The adapter and contentMap are built here, before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = diManager.getPreferences().getActiveProfile();
        viewModel = ViewModelProviders.of(this).get(LearningPathViewModel.class);
        viewModel.getContentLiveData().observe(this, contentObserver);
        viewModel.getResponseLiveData().observe(this, randomObserver);
        adapter = new LearningContentAdapter(getActivity(), handler, this);
        contentMap = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learning_path, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDashboardActivity().removeCallback(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backgroundView = view.findViewById(R.id.backgroundView);

        exploreButton = view.findViewById(R.id.exploreButton);
        exploreButton.setOnClickListener(this);

        gameButton = view.findViewById(R.id.gameButton);
        gameButton.setOnClickListener(this);

        profileImageView = view.findViewById(R.id.profileImageView);

        profileContainer = view.findViewById(R.id.profileContainer);
        profileContainer.setOnClickListener(this);

        profileNameTextView = view.findViewById(R.id.profileNameTextView);

        learningPathRecyclerView = view.findViewById(R.id.learningPathRecyclerView);
        learningPathRootView = view.findViewById(R.id.learningPathRootView);

        kmLogo = view.findViewById(R.id.kmLogo);
        loadingIndicator = view.findViewById(R.id.progressLearningPath);


        cloudRight = view.findViewById(R.id.cloudRight);
        cloudLeft = view.findViewById(R.id.cloudLeft);


        // Runs last because it needs the recycler view found above.
        setupRecyclerView();
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int spaceFromTop) {
        super.logWindowInsets(left, top, right, bottom, spaceFromTop);
    }

    /**
     * Checks kinds in a fixed order and takes the first that matches; content matching none does
     * nothing.
     */
    void openContent(Content content) {
        // The "randContent" placeholder item opens a randomly picked lesson
        if (content.getId() != null && content.getId().equals("randContent")) {
            randomContentPending = true;
            fetchRandomContent();
        } else if (content.isVideo()) {
            Bundle args = new Bundle();
            args.putSerializable("extra.content", content);
            args.putBoolean("extra.from.parent", false);
            getDashboardActivity().showContentPreviewFragment(args);
        } else if (content.isArticle()) {
            ToastHelper.showShortToast(getContext(), getString(R.string.lesson_no_longer_available));
        } else if (content.isConvo()) {
            // When permission is granted the conversation opens now and any waiting observer is
            // dropped. Otherwise an observer is registered that opens this content once the
            // fragment is visible again, replacing any earlier one.
            if (ensureRecordAudioPermission()) {
                if (permissionObserver != null) {
                    removeVisibilityObserver(permissionObserver);
                }
                permissionObserver = null;
                getDashboardActivity().openConvoContent(content, isSecurityEnabled());
            } else {
                if (permissionObserver != null) {
                    removeVisibilityObserver(permissionObserver);
                }
                permissionObserver = isVisible -> onConvoPermissionResult(content, isVisible);
                observeVisibility(permissionObserver);
            }
        } else if (content.isGame()) {
            Bundle args = new Bundle();
            args.putSerializable("extra.content", content);
            args.putBoolean("extra.from.parental", false);
            getDashboardActivity().showNoGamesDialog(args);
        } else if (content.isMiniGame()) {
            getDashboardActivity().openMiniGameContent(content, isSecurityEnabled());
        }
    }

    /**
     * The result arrives through randomObserver, which hides the progress.
     */
    public void fetchRandomContent() {
        showProgress();
        viewModel.fetchLearningPath();
    }

    protected void showProgress() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideProgress() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * The fragment resolves load-more itself, so scrolling to the end calls onLoadMore.
     */
    void setupRecyclerView() {
        learningPathRecyclerView.setLayoutManager(new CenterLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        learningPathRecyclerView.enableLoadMore();
        adapter.setProgressLayout(R.layout.learning_path_list_progress);

        learningPathRecyclerView.setAdapter(adapter);
        learningPathRecyclerView.setLoadMoreResolver(this);
    }

    @Override
    public void onContentUpdated(Content content) {
        // Removes the item unless it reports blocked. Its id stays in contentMap, so later pages
        // do not bring it back until a reset.
        if (!content.isBlocked()) {
            adapter.removeContent(content);
        }
    }
}
