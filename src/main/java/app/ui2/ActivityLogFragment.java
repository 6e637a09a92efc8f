/*
 * Loads a profile's activity log in two stages over one view model stream: saveProfile brings the
 * intervals, then logActivity pages through them. activityLogRequest carries the current interval
 * and page and moves on with each reply, while the recycler view calls onLoadMore as it nears the
 * end. The adapter lives with the fragment, so rows and paging state outlast a rebuilt view, and
 * the first load runs only once.
 */
package app.ui2;

import app.screens.OrientationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.useractivities.IntervalData;
import com.belvilio.kai.corella.models.useractivities.UserActivity;
import com.belvilio.kai.corella.requests.ActivityLogRequest;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.adapters.UserActivityAdapter;
import app.viewmodels.ProfileViewModel;

/**
 * Parent-area screen listing the activities of the profile under "extra.profile.id", newest
 * first: the intervals come first, then each interval's pages as the list scrolls, moving on to
 * the next older interval once one has no more.
 */
public class ActivityLogFragment extends OrientationFragment implements MyRecyclerView.LoadMoreListener {
    private Toolbar toolbar;
    private MyRecyclerView recyclerView;
    private View loadingView;
    private TextView messageView;
    private UserActivityAdapter adapter;
    private ProfileViewModel viewModel;
    private Profile profile;
    /**
     * Starts empty, so an interval reply without a list counts as no intervals.
     */
    private List<String> intervals = new ArrayList<>();
    /**
     * Index of the interval being paged; 0 is the newest.
     */
    private int intervalIndex;
    /**
     * Null until intervals arrive; onViewCreated treats null as not loaded yet.
     */
    private ActivityLogRequest activityLogRequest;
    /**
     * The view model answers intervals and activity pages on one stream; the payload type tells
     * which call answered.
     */
    private Observer<ViewModelBaseResponse> observer = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse response) {
            hideProgress();
            // Every reply, errors included, ends the scroll-triggered load and hides the spinner.
            recyclerView.loadingDone();
            if (response.response instanceof IntervalData) {
                onIntervalsLoaded((IntervalData) response.response);
            } else if (response.response instanceof UserActivity[]) {
                onActivitiesLoaded((UserActivity[]) response.response);
            } else if (response.errorResponse != null) {
                // On an error the list's loading state is finished, and the rows already listed
                // stay.
                recyclerView.finishLoad();
                showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
            }
        }
    };

    public static ActivityLogFragment newInstance(Bundle args) {
        ActivityLogFragment fragment = new ActivityLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Paging starts at the first page of the newest interval; without intervals the empty message
     * shows.
     */
    private void onIntervalsLoaded(IntervalData data) {
        if (data.getIntervals() != null) {
            // A null interval list keeps the previous one.
            intervals = data.getIntervals();
        }
        if (intervals.isEmpty()) {
            showEmptyState();
        } else {
            intervalIndex = 0;
            // The default request is built for the newest interval; onLoadMore then fetches its
            // first page.
            activityLogRequest = ActivityLogRequest.getDefault(intervals.get(0));
            showProgress();
            onLoadMore();
        }
    }

    /**
     * A page with items is appended and the next page is asked for on scrolling; an empty page
     * moves on to the next older interval, and past the last one paging ends.
     */
    private void onActivitiesLoaded(UserActivity[] activities) {
        if (activities.length > 0) {
            adapter.addAll(Arrays.asList(activities));
            // Counts are taken after the append: with 20 rows and a page of 10, the inserted range
            // starts at 20 and has 10 rows.
            adapter.notifyItemRangeInserted(adapter.getItemCount() - activities.length, activities.length);
            // start is a page number, so it moves up by one per page, not by the number of items.
            activityLogRequest.setStart(activityLogRequest.getStart() + 1);
            recyclerView.checkLoadMore();
        } else if (++intervalIndex < intervals.size()) {
            activityLogRequest.decrementOneInterval(intervals.get(intervalIndex));
            // Paging restarts at page 1 in the older interval.
            activityLogRequest.setStart(1);
            // Fetched at once instead of on scroll, since an empty page added nothing to scroll
            // through.
            onLoadMore();
        } else {
            showEmptyState();
        }
    }

    /**
     * Ends paging; the no-activity message shows only when nothing was listed.
     */
    private void showEmptyState() {
        recyclerView.noMoreToLoad();
        messageView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadMore() {
        // Called both by the list's scroll trigger and directly by the two loaders above.
        viewModel.logActivity(profile, activityLogRequest);
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        return super.setupActionBar(view, savedInstanceState);
    }

    @Override
    protected String getScreenTag() {
        return "Activity Log View";
    }

    protected void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile is looked up in stored preferences by the id argument; a missing id reads as
        // 0.
        profile = diManager.getPreferences().getProfileById(getArguments().getLong("extra.profile.id"));
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        // Observed with the fragment as owner, so replies keep arriving while the view is rebuilt.
        viewModel.getProfileResult().observe(this, observer);
        // Created here, not with the view, so listed rows survive a view rebuild.
        adapter = new UserActivityAdapter(getActivity(), null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_user_activities, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDashboardActivity().goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.title_activities);
        messageView = view.findViewById(R.id.message);
        messageView.setText(R.string.no_activity);
        loadingView = view.findViewById(R.id.loading);
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The fragment itself answers the list's load-more requests.
        recyclerView.setLoadMoreResolver(this);
        recyclerView.enableLoadMore();
        // Only the first view asks for intervals; a rebuilt view reuses the request and the rows
        // already held.
        if (activityLogRequest == null) {
            showProgress();
            // The view model's saveProfile asks for the profile's intervals.
            viewModel.saveProfile(profile);
        }
    }
}
