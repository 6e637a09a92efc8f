/*
 * Lists a profile's blocked contents in a horizontal grid and lets the user unblock or open them.
 * Loading goes through ProfileViewModel2.updateProfile, and each result comes back to
 * contentObserver. That observer drops ids already seen, marks the rest blocked, and either
 * replaces or appends to the adapter. Clicking an item queues an unblock and removes it at once,
 * while selecting opens it according to its type. Opening a convo needs the record audio
 * permission: if it is missing, a pending visibility observer waits, and
 * onRequestPermissionsResult posts true or false to it. The parent fragment must be a
 * BlockedContentScreen, and the profile id must come from newInstance.
 */
package app.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.views.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.image.ContentClickListener;
import app.image.ContentUpdateListener;
import app.ui.ToastHelper;
import app.ui.adapters.ContentItemAdapter;
import app.ui2.BlockedContentScreen;
import app.viewmodels.ContentModerationViewModel;
import app.viewmodels.ProfileViewModel2;

public class BlockedContentFragment extends BaseFragment implements ContentClickListener,
        ContentUpdateListener,
        MyRecyclerView.LoadMoreListener {
    private MyRecyclerView recycler;
    private GridLayoutManager layoutManager;
    private ContentItemAdapter adapter;
    private View loadingView;
    private TextView emptyView;
    private ProfileViewModel2 viewModel;
    /**
     * At most one observer waits to open a convo after the permission result; each new convo
     * selection replaces it.
     */
    private Observer<Boolean> pendingObserver;
    /**
     * Kept so it can be dismissed when the screen is hidden.
     */
    private AlertDialog permissionDialog;
    /**
     * Handles every load result. An unflagged result replaces the list and resets the seen ids,
     * while a flagged one appends. The blocked flag tells the recycler that no more pages follow.
     */
    private Observer<ContentModerationViewModel.FlaggedResponse> contentObserver = new Observer<ContentModerationViewModel.FlaggedResponse>() {
        @Override
        public void onChanged(@Nullable final ContentModerationViewModel.FlaggedResponse content) {
            hideProgress();
            recycler.loadingDone();
            if (content.blocked) {
                recycler.noMoreToLoad();
            }
            if (content.response != null) {
                ContentResponse response = (ContentResponse) content.response;
                if (response != null && response.getContentStorage() != null) {
                    // Cleared before filtering so the replacing page is not filtered against ids
                    // from the old list.
                    if (!content.flagged) {
                        seenContents.clear();
                    }
                    List<Content> contentList = filterNewContents(response.getContentStorage().getContentList());

                    if (!content.flagged) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (contentList != null && contentList.size() > 0) {
                        for (Content eachContent : contentList) {
                            eachContent.setBlocked(true);
                        }
                        adapter.addAll(contentList);
                        // If the adapter held nothing before, for example 12 added to 0,
                        // everything is redrawn. Otherwise, for example 5 added to 20, only the 5
                        // items starting at position 20 are inserted.
                        if (adapter.getItemCount() == contentList.size()) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - contentList.size(),
                                    contentList.size());
                        }
                    } else {
                        // If a page brings nothing new and the list is empty, the next page is
                        // asked for at once. The early return keeps the spinner up and skips the
                        // empty view update until that page arrives.
                        if (adapter.getItemCount() == 0 && viewModel.hasNextPage()) {
                            showProgress();
                            onLoadMore();
                            return;
                        } else {
                            // Lets the recycler check again whether another page should be loaded.
                            recycler.checkLoadMore();
                        }
                    }
                }
            } else if (content.errorResponse != null) {
                // Errors end the recycler's loading state and show the mapped toast; validation
                // errors only end loading.
                recycler.finishLoad();
                showErrorToast(content.errorResponse.errorCode, content.errorResponse.requestUrl);
            } else if (content.validationErrors != null) {
                recycler.finishLoad();
            }
            // The empty message follows the adapter count after every result that gets this far.
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    };
    private Profile profile;
    /**
     * Keyed by content id and cleared only when an unflagged result replaces the list, so an id
     * seen once is not added again until then.
     */
    private HashMap<String, Content> seenContents = new HashMap<>();

    /**
     * The id is read back in onCreate to look up the profile in stored preferences.
     */
    public static BlockedContentFragment newInstance(long profileID) {
        Bundle args = new Bundle();
        args.putLong("extra.profile.id", profileID);
        BlockedContentFragment fragment = new BlockedContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the input order, skips nulls and marks each id seen as it goes, so duplicates within
     * one page are dropped too: [a, b, a] gives [a, b].
     */
    private List<Content> filterNewContents(List<Content> contentList) {
        List<Content> filtered = new ArrayList<>();
        for (Content eachContent : contentList) {
            if (eachContent != null) {
                if (!seenContents.containsKey(eachContent.getContentId())) {
                    filtered.add(eachContent);
                    seenContents.put(eachContent.getContentId(), eachContent);
                }
            }
        }
        return filtered;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks, either directly
     * or after the rationale dialog, and returns false. The answer arrives in
     * onRequestPermissionsResult under the same request code.
     */
    private boolean requestAudioPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.permission_rationale)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                        2349);
                            }
                        }).create();
                permissionDialog.show();
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        2349);
            }
            return false;
        }
        return true;
    }

    /**
     * Runs on each visibility value. Only true opens the convo and unregisters the observer, so a
     * false keeps it waiting for a later grant.
     */
    private void openConvoAfterPermission(Content content,
                                          Boolean visible) {
        if (visible != null && visible) {
            getDashboardActivity().openConvoContent(content, false);
            if(pendingObserver != null){
                removeVisibilityObserver(pendingObserver);
                pendingObserver = null;
            }
        }
    }

    private void loadContents() {
        // The spinner is shown first, and contentObserver hides it when a result arrives.
        showProgress();
        viewModel.updateProfile(profile);
    }

    /**
     * Fits as many rows as the screen height allows after removing 1.75 action bar heights, then
     * sizes the recycler to exactly those rows. Example: a 1920 px screen with a 112 px bar leaves
     * 1724 px; with 500 px items that is floor(3.45) = 3 rows and a 1500 px recycler. At least one
     * row is kept even if an item is taller than the space.
     */
    private void updateSpanCount() {
        if (getView() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int[] systemAttrs = {
                    R.attr.actionBarSize
            };
            TypedArray a = getActivity().obtainStyledAttributes(systemAttrs);
            double resultHeight = size.y - a.getDimension(0, 0) * 1.75;
            // Styled attributes must be recycled once the value has been read.
            a.recycle();
            double itemHeight = getResources().getDimension(R.dimen.search_result_item_height) +
                    getResources().getDimension(R.dimen.search_list_margin_top) +
                    getResources().getDimension(R.dimen.search_list_margin_bottom);
            int rowCount = Math.max(1, (int) Math.floor(resultHeight / itemHeight));
            layoutManager.setSpanCount(rowCount);
            recycler.getLayoutParams().height = (int) (itemHeight * rowCount);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Hiding the screen closes an open rationale dialog so it is not left over another screen.
        if (!visible && permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onContentClicked(View itemView, Content content, int index) {
        new StringBuilder().append("").append(index);
        // Indexes past the end of the adapter are ignored.
        if (adapter.getItemCount() > index) {
            // The unblock is queued with the service and the row is removed straight away, without
            // waiting for the result.
            KaiContentActionIntentService.enqueueUnblockWithProfile(getActivity(), content, profile);
            adapter.removeAt(index);
            adapter.notifyItemRemoved(index);
            // Later rows are rebound because each one's position moves down by one.
            adapter.notifyItemRangeChanged(index, adapter.getItemCount());
            if (recycler.getAdapter().getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Unlike loadContents, this shows no spinner for later pages.
        viewModel.updateProfile(profile);
    }

    @Override
    public void onContentSelected(final Content content, int position) {
        // Routes by content type; content matching none of the checks is ignored.
        if (content.isVideo()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra.content", content);
            bundle.putBoolean("extra.from.parent", true);
            getDashboardActivity().showContentPreviewFragment(bundle);
        } else if (content.isArticle()) {
            ToastHelper.showShortToast(getContext(), getString(R.string.lesson_no_longer_available));
        } else if (content.isConvo()) {
            // With permission already granted, any waiting observer is dropped and the convo opens
            // now.
            if (requestAudioPermission()) {
                if(pendingObserver != null){
                    removeVisibilityObserver(pendingObserver);
                }
                pendingObserver = null;
                getDashboardActivity().openConvoContent(content, false);
            } else {
                if(pendingObserver != null){
                    removeVisibilityObserver(pendingObserver);
                }
                // Without permission, a new observer replaces the old one and opens this content
                // once true is posted after the request.
                observeVisibility(pendingObserver = (visible)-> openConvoAfterPermission(content, visible));
            }
        } else if (content.isGame()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra.content", content);
            bundle.putBoolean("extra.from.parental",true);
            getDashboardActivity().showNoGamesDialog(bundle);
        } else if (content.isMiniGame()) {
            getDashboardActivity().openMiniGameContent(content, false);
        }
    }

    @Override
    protected String getScreenTag() {
        return null;
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onViewCreated has set loadingView for showProgress.
        loadContents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must already have run because it sets diManager. The arguments must hold
        // the profile id that newInstance puts there.
        profile = diManager.getPreferences().getProfileById(getArguments()
                .getLong("extra.profile.id"));

        viewModel = ViewModelProviders.of(this).get(ProfileViewModel2.class);
        // Results from every load, first or later, go to contentObserver.
        viewModel.getContentLiveData().observe(this, contentObserver);

        adapter = new ContentItemAdapter(getActivity(), this);

        // Because the grid scrolls horizontally, the span count means rows. It starts at 1 and
        // stays there for an undefined orientation until updateSpanCount replaces it.
        layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(getActivity().getResources().getInteger(R.integer.search_row_count_landscape));
        } else if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(getActivity().getResources().getInteger(R.integer.search_row_count_portrait));
        }
        adapter.setProgressLayout(R.layout.content_item_progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_content, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Both outcomes call the same two parent methods before posting the result. A cancelled
        // request arrives with empty arrays and counts as denied.
        switch (requestCode) {
            case 2349: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((BlockedContentScreen) getParentFragment()).disableSecurity();
                    ((BlockedContentScreen) getParentFragment()).setSecurityEnabledOnDemand(true, false);
                    // Posting true lets the pending observer open the convo.
                    postVisibility(true);
                } else {
                    ((BlockedContentScreen) getParentFragment()).disableSecurity();
                    ((BlockedContentScreen) getParentFragment()).setSecurityEnabledOnDemand(true, false);
                    // False leaves the pending observer registered, and a toast is shown.
                    postVisibility(false);
                    ToastHelper.showShortToast(getActivity(), getString(R.string.permission_already_denied));
                }
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.message);
        loadingView = view.findViewById(R.id.loading);
        recycler = view.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layoutManager);
        // Registers this fragment to receive onLoadMore from the recycler.
        recycler.setLoadMoreResolver(this);
        recycler.enableLoadMore();
        recycler.setAdapter(adapter);
        // Runs after the layout manager is attached so the recycler height matches the row count.
        updateSpanCount();
    }

    /**
     * Adds the left and right trigger values to an 8 dp base padding; for example, left 24 px at
     * density 2 gives 16 + 24 = 40 px. If the list is scrolled by exactly the left value, it is
     * moved back to the start.
     */
    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int duration) {
        super.logWindowInsets(left, top, right, bottom, duration);
        if (recycler != null) {
            recycler.setPadding((int) (UiHelper.dpToPx(8, getActivity()) + left), 0,
                    (int) (UiHelper.dpToPx(8, getActivity()) + right), 0);
            if (recycler.computeHorizontalScrollOffset() == left) {
                recycler.scrollToPosition(0);
            }
        }
    }

    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onContentUpdated(Content content) {
        if (recycler == null || content == null) {
            return;
        }
        for (int cu = 0; cu < adapter.getItemCount(); cu++) {
            if (adapter.getItem(cu).getContentId().equals(content.getContentId())) {
                adapter.removeAt(cu);
                adapter.insert(cu, content);
                recycler.getAdapter().notifyItemChanged(cu);
                break;
            }
        }
    }

}
