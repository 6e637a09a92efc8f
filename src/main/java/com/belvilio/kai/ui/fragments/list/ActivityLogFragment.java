/*
 * Shows a profile's activity log as a paged list that is fetched one time interval at a time, and
 * lets a parent block a searched or spoken text or open the content an entry points to.
 * onViewCreated requests the list of intervals, and every reply comes back through
 * onSuccessfulResponse, which routes it by type to onIntervalsLoaded, onActivitiesLoaded or
 * showBlockResult. onIntervalsLoaded builds activityLogRequest for the first interval. When an
 * interval returns no entries, onActivitiesLoaded moves the request to the next interval and
 * fetches again until the intervals run out. The adapter is created on the first non-empty page
 * and later pages are appended to it, while dialog3 holds whichever dialog was shown last.
 */
package com.belvilio.kai.ui.fragments.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.SpokenResult;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.useractivities.IntervalData;
import com.belvilio.kai.corella.models.useractivities.UserActivity;
import com.belvilio.kai.corella.requests.ActivityLogRequest;
import com.belvilio.kai.corella.responses.BlockQueryResponse;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.GameInteractor;
import com.belvilio.kai.game.MusicPlayer;
import com.belvilio.kai.services.KaiContentActionIntentService;

import app.api.ContentApi;
import app.callbacks.ActivityViewHolder;
import app.callbacks.ProgressViewHolder;
import app.content.NavigationWrapper;
import app.prefs.AppPreferences;
import app.ui.adapters.ActivityLogAdapter;
import app.ui.adapters.BlockedContentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityLogFragment extends BaseContentListFragment implements ActivityLogAdapter.ActivityItemClickListener {
    private ActivityLogRequest activityLogRequest;
    /**
     * Builds the request tasks run through executeTask; their replies arrive in
     * onSuccessfulResponse.
     */
    private ContentApi taskFactory = new ContentApi();
    final int pageSize = 100;
    private EditText inputText;
    private Profile profile;
    /**
     * Assigned in onViewCreated, so setupRecyclerView can only run after that assignment.
     */
    private RecyclerView recyclerView2;
    /**
     * Stays null until the first non-empty page arrives; several methods treat null as "nothing
     * shown yet".
     */
    private ActivityLogAdapter adapter;
    /**
     * Interval keys in the order they are tried; the constructor starts it empty so size checks
     * work before the server replies.
     */
    private List<String> intervals;
    /**
     * Position in intervals of the interval being fetched; it equals intervals.size() once every
     * interval has been tried.
     */
    private int intervalIndex;
    /**
     * Shared by the block-result dialog and the text dialog; the TextWatcher reaches the dialog's
     * buttons through it, and onResume dismisses it.
     */
    private AlertDialog dialog3;

    public ActivityLogFragment() {
        this.intervals = new ArrayList<>();
    }

    /**
     * Wraps the page in a list view of the array and appends it; only called once the adapter
     * exists.
     */
    private void setActivities(UserActivity[] userActivities) {
        List list = Arrays.asList(userActivities);
        adapter.addItems(list);
    }


    /**
     * The BlockQueryResponse reply reaches showBlockResult through onSuccessfulResponse, which
     * also hides the progress. If starting the task throws, no reply will come, so the progress is
     * hidden here instead.
     */
    private void addBlockText(String text){
        try {
            showProgress();
            executeTask(new ContentApi().queryBlockedText(text));
        }catch (Exception e){
            hideProgress();
            e.printStackTrace();
        }
    }



    private void showLoadingIndicator() {
        showProgress();
    }


    /**
     * For example, intervals [a, b, c] reset the index to 0, build the default request for a and
     * fetch its first page. A null or empty list goes straight to the empty state.
     */
    private void onIntervalsLoaded(IntervalData resp) {
        intervals = resp.getIntervals();

        if (intervals == null || intervals.isEmpty() || intervals.size() == 0) {
            hideProgress();
            showEmptyState();
        } else {
            intervalIndex = 0;
            activityLogRequest = ActivityLogRequest.getDefault(intervals.get(0));
            fetchContent();
        }

    }

    /**
     * The null item is the loading placeholder row; removing it, dropping the load-more listener
     * and setting noMore stop further paging. With no adapter, no entry was ever loaded, so the
     * message view shows the no-activity text.
     */
    private void showEmptyState() {
        if (adapter != null) {
            adapter.setLoadMoreListener(null);
            adapter.removeItem(null);
            adapter.notifyItemRemoved(adapter.getItemCount());
            adapter.setNoMore(true);
        } else
            showMessage(getString(R.string.no_activity));
    }


    private void setGridMode() {
        if (adapter != null)
            adapter.updateSizes(2, true);
    }

    private void setListMode() {
        if (adapter != null)
            adapter.updateSizes(1, true);
    }


    @Override
    public void onItemMenu(View v, int pos, ProgressViewHolder holder) {
        cancelTask();
        BlockedContentAdapter adapter = (BlockedContentAdapter) getContentAdapter();
        adapter.removeItem(null);
        adapter.finishLoading(false);
        Content c = (Content) adapter.getItems().get(pos);
        KaiContentActionIntentService.enqueueUnblock(getActivity(), c);
        adapter.removeContent(c.getContentId());
        if (getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {
            if (adapter.getItems().size() <= 3) {
                ((GridLayoutManager) getRecyclerView().getLayoutManager()).setSpanCount(1);
            } else {
                ((GridLayoutManager) getRecyclerView().getLayoutManager()).setSpanCount(2);
            }
        }
        if (adapter.getItems().size() > 0) {
            adapter.loadMore();
        }else{
            showMessage(getString(R.string.no_activity));
        }
    }

    @Override
    public String getListType() {
        return "activity_log";
    }

    /**
     * Shows a non-cancelable confirmation with an OK button; the fields of the response are not
     * read.
     */
    public void showBlockResult(BlockQueryResponse blockQueryResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.block_text_success_except_block_view).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        }

                );

        dialog3 = builder.create();
        dialog3.show();
    }

    /**
     * A non-empty page fills or extends the adapter. An empty one moves to the next interval. With
     * three empty intervals, indexes 1 and 2 each fetch from page 1, and after the third empty
     * reply the index reaches 3, which equals the size, so the empty state shows.
     */
    public void onActivitiesLoaded(UserActivity[] activities) {
        if (activities != null && activities.length > 0) {
            if (adapter == null) {
                hideProgress();
                setupAdapter(activities);
            } else {
                setActivities(activities);
                // After appending, the placeholder row is removed and the loading flag cleared so
                // paging can ask for the next page.
                adapter.removeItem(null);
                adapter.clearLoading();
            }
            onContentLoaded();
        }else{
            intervalIndex++;
            if (intervalIndex < intervals.size()) {
                activityLogRequest.decrementOneInterval(intervals.get(intervalIndex));
                // Each new interval is read from its first page.
                activityLogRequest.setStart(1);
                fetchContent();
            }
            if (intervalIndex == intervals.size()) {
                showEmptyState();
            }
        }


    }

    @Override
    public void onItemClick(View v, int pos, final ActivityViewHolder holder) {
        if(adapter!=null){
            UserActivity activities = (UserActivity) adapter.getItems().get(pos);
            if (activities.getType().equals("TEXT_SEARCH") || (activities.getType().equals("SPEECH_TO_TEXT"))) {
                String label = getResources().getString(R.string.block_single_text_warning);
                showTextSearchDialog(label, activities.getData().getValue().toString());
            }
            if (activities.getData() != null && activities.getData().getContentSource()!=null) {;
                // Runs before any navigation so this screen is paused onto the back stack.
                onPauseToBackStack();
                final Content content = markContentFlags(activities.getData().getContentModelFromActivityData());
                switch (activities.getData().getContentSource()) {
                    case "youtube":
                        MusicPlayer.getInstance().stop();
                        launchContent(content, false);
                        break;
                    case "wiki":
                        NavigationWrapper.getInstance().showContentInfo(content);
                        break;
                    case "wolfram":
                        SpokenResult spokenResult = new SpokenResult();
                        spokenResult.setQuestion(activities.getData().getQuestion());
                        spokenResult.setAnswer(activities.getData().getAnswer());
                        NavigationWrapper.getInstance().showSpokenResult(spokenResult, true,true);
                        ((GameInteractor) getParentFragment().getActivity()).stopFrogTalking();
                        break;
                    default:
                        // Other sources open only when the source contains "kaigames"; anything
                        // else is ignored.
                        if (activities.getData().getContentSource().contains("kaigames"))
                            NavigationWrapper.getInstance().showContentDetail(content);
                        break;
                }
            }
        }

    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }


    @Override
    public String getRequestPath() {
        return ContentApi.getBlockedContentListUrl();
    }


    /**
     * Copies the first page into a mutable ArrayList so later pages can be added, registers this
     * fragment as the click listener and scrolls to the top.
     */
    public void setupAdapter(UserActivity[] contents) {
        final ArrayList<UserActivity> result = new ArrayList<>(Arrays.asList(contents));
        adapter = new ActivityLogAdapter(getRecyclerView(), result, this, getHostFragment().getActivity());
        adapter.setListener(this);
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().scrollToPosition(0);

    }


    /**
     * Puts the cursor at the end of the prefilled text and shows the keyboard for the input field.
     */
    public void showTextSearchDialog(String label, String value) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.layout_alert_dialog_with_input, null);
        inputText = dialogView.findViewById(R.id.alert_input_txt);
        inputText.setText(value);
        if (!TextUtils.isEmpty(value)) {
            inputText.setSelection(inputText.getText().length());
        }
        inputText.requestFocus();
        TextView desc = dialogView.findViewById(R.id.alert_desc);
        desc.setText(label);
        builder.setView(dialogView);
        // The negative button, labelled add, performs the block. The positive button, labelled
        // cancel, only closes the dialog. Both hide the keyboard.
        builder.setCancelable(false)
                .setTitle(R.string.add_block_text)
                .setNegativeButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trims and collapses whitespace, so "  red   car " becomes "red car". An
                        // empty result leaves the dialog open.
                        String searchText = inputText.getText().toString().trim().replaceAll("\\s+", " ");
                        if ((searchText != null) && (!searchText.equals(""))) {
                            addBlockText(searchText);
                            SoftKeyboardManager.getInstance().hide(inputText);
                            dialog.dismiss();

                        }

                    }
                })
                .setPositiveButton(getResources().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftKeyboardManager.getInstance().hide(inputText);
                        dialog.dismiss();
                    }
                });

        dialog3 = builder.create();
        dialog3.show();
        // The watcher is attached after show() because an AlertDialog's buttons exist only once it
        // is shown. It hides the add button while the trimmed text is empty.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                if (TextUtils.isEmpty(input)) {
                    dialog3.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                } else {
                    dialog3.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        SoftKeyboardManager.getInstance().show(inputText);
    }

    /**
     * Uses a vertical single-column list with no item animator, in line with supportsGrid
     * returning false.
     */
    @Override
    public void setupRecyclerView() {
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setHasFixedSize(true);
        LinearLayoutManager staggeredGridLayoutManager = new LinearLayoutManager(getParentFragment().getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(staggeredGridLayoutManager);
        recyclerView2.setItemAnimator(null);

    }

    @Override
    public boolean supportsGrid() {
        return false;
    }

    @Override
    public void fetchContent() {
        // The current page of the current interval is requested; the progress shows only before
        // the first page has built the adapter.
        if (adapter == null) {
            showProgress();
        }
        executeTask(taskFactory.getUserActivities(profile, activityLogRequest));
    }

    @Override
    public void onRetry() {
        // A retry arriving after the fragment is detached is ignored.
        if (!isAdded()) {
            return;
        }
        cancelTask();
        // Retry advances the page start and requests that page.
        activityLogRequest.setStart(activityLogRequest.getStart() + 1);
        fetchContent();
    }

    @Override
    public String getScreenTag() {
        return "Activity Log View";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the adapter to two columns and portrait to one; other orientations
        // change nothing, and nothing happens before the adapter exists.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setGridMode();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setListMode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            profile = AppPreferences.getInstance().getProfileById(savedInstanceState.getLong("profile_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_activity_log, container, false);
    }

    @Override
    public void onErrorResponse(ErrorResponse error) {
        super.onErrorResponse(error);
        hideProgress();
        if (activityLogRequest != null) {
            if (error.errorCode.equals(ErrorCodes.INTERNAL_SERVER_ERROR)) {
                return;
            }

            if (activityLogRequest.getStart() > 1) {
                activityLogRequest.setStart(activityLogRequest.getStart() - 1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inputText != null) {
            SoftKeyboardManager.getInstance().hide(inputText);
        }
    }

    @Override
    public void onResume() {
        // Any dialog left over is closed when the screen resumes.
        if(dialog3!=null) {
            dialog3.dismiss();
        }
        super.onResume();
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        setParentalScreen(true);
    }

    /**
     * The profile id is saved so that onCreate and onViewCreated can look the profile up again;
     * profile must be set by this point.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("blah", true);
        outState.putLong("profile_id", profile.getId());
        AppPreferences.getInstance().noteProfile(profile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        GameConvoScreen.getInstance().clearTexts();

    }

    @Override
    public void onSuccessfulResponse(Object response) {
        // Each response type is checked independently, and the progress is hidden after every
        // reply.
        if (response != null && response instanceof UserActivity[])
            onActivitiesLoaded((UserActivity[]) response);
        if (response != null && response instanceof IntervalData)
            onIntervalsLoaded(((IntervalData) response));
        if (response instanceof BlockQueryResponse)
            showBlockResult((BlockQueryResponse) response);
        hideProgress();
    }

    @Override
    public void onUp() {
        super.onUp();
        // Cancels the pending request when navigating up.
        cancelTask();
    }

    /**
     * Views are registered with the base before setupRecyclerView runs, and the profile is
     * restored before the interval request that takes it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shouldBlockTimer(false);
        setParentalScreen(true);
        recyclerView2 = view.findViewById(R.id.recycler);
        setRecyclerView(recyclerView2);

        setProgressView(view, R.id.loading);
        setMessageView((TextView) view.findViewById(R.id.message));
        setContentView(view, R.id.recycler);

        setupRecyclerView();
        setChild(true);
        initTitleBar(view);
        setTitle(getString(R.string.title_activities));
        showLoadingIndicator();
        if (savedInstanceState != null) {
            long profileId = savedInstanceState.getLong("profile_id");
            profile = AppPreferences.getInstance().getProfileById(profileId);
            AppPreferences.getInstance().setCurrentProfile(profile);
        }
        executeTask(taskFactory.getIntervals(profile));


    }
}
