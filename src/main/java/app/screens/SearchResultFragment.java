/*
 * Shows search results for one query as a horizontally scrolling grid and lets the user change the
 * query by typing, picking a suggestion or speaking. Typed and suggested queries go through
 * refreshSearch to the token view model. That model's content LiveData feeds resultObserver, which
 * drops repeated ids through contentIds, fills the adapter, keeps blocked items in contents and
 * asks for more pages until a threshold is reached. Spoken text goes to the search result view
 * model instead, and its answer passes through handleResult, which can restart the typed-style
 * search with the query the server returns. A parental session state gates the item menu, shows or
 * hides the lock button and switches the voice controller and content filter between modes.
 */
package app.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.CorellaResponse;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.KaiSuggestion;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.ContentStorage;
import com.belvilio.kai.corella.models.dialogues.CorellaActionType;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;
import com.belvilio.kai.ui.views.autocomplete.KaiAutoCompleteTextView;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.image.ContentClickListener;
import app.image.ContentPositionListener;
import app.image.ContentUpdateListener;
import app.image.ContentViewListener;
import app.image.RetryListener;

import app.resources.SpeechRecognitionController;
import app.speech.Phrases;
import app.suggest.SuggestionAdapter;
import app.ui.ToastHelper;
import app.ui.adapters.ContentAdapter2;
import app.ui2.PasswordPromptFragment;
import app.util.ContentUtils;
import app.util.SoundEffects;
import app.viewmodels.ContentModerationViewModel;
import app.viewmodels.SearchResultViewModel;
import app.viewmodels.TokenViewModel;

import com.belvilio.kai.ui.utils.UiHelper;

/**
 * Most public methods here are entry points called by collaborators: the content adapter's
 * selection and action listeners, the speech controller's recognition callback, the recycler
 * view's load-more resolver and the listeners registered with the dashboard activity in
 * onActivityCreated.
 */
public class SearchResultFragment extends NavigationFragment implements ContentClickListener, SpeechRecognitionController.RecognitionCallback, ContentUpdateListener, ContentViewListener, View.OnClickListener, RetryListener, MyRecyclerView.LoadMoreListener, ContentPositionListener
{

    /* ----------------------------------------- FIELDS -----------------------------------------------*/
    public static Boolean backPressed = Boolean.FALSE;
    /**
     * Package-private rather than private so SearchTextWatcher can switch its filtering back on.
     */
    KaiAutoCompleteTextView searchInput;
    private MyRecyclerView recyclerView;
    private ProgressBar progressBar;
    private SearchResultViewModel resultViewModel;
    private ContentAdapter2 resultAdapter;
    /**
     * Collects the blocked items returned by each page; its size is the number shown in
     * blockedCountView, and the list itself is handed to the removed-items screen.
     */
    private List<Content> contents;
    private SpeechRecognitionController voiceController;
    private View talkButton;
    private Button sayThatAgainButton;
    /**
     * Holds the last result that handleResult could not act on, so the say-that-again button can
     * replay it through handleResult; it is cleared at the start of every handleResult call.
     */
    private CorellaResultBean lastResult;
    private View rootView;
    private AlertDialog permissionDialog;
    private PopupMenu itemMenu;
    private Button parentEnableButton;
    private GridLayoutManager gridLayoutManager;
    private TextView blockedCountView;
    private LinearLayout titleBarStub;
    private Toolbar toolbar;
    private View returnTextView;
    /**
     * Action to run once the password is verified; set in onContentClicked, run and cleared in
     * onPasswordVerified, and dropped in onCancelled.
     */
    private PasswordPromptFragment.Callbacks pendingCallback;
    /**
     * Visibility observer that opens a conversation item once microphone permission is settled;
     * the previous one is always removed before a new one is registered, so at most one is active.
     */
    private Observer<Boolean> parentalObserver;
    /**
     * Decides whether blockedCountView is shown at all; false after clearResults or when the
     * response is blocked text, true once a normal page arrives.
     */
    private boolean hasResults;
    private String query;
    /**
     * True when the fragment is recreated from saved state, so the first spoken result after that
     * is not opened again as a new screen; reset after that spoken result is seen.
     */
    private boolean restored;
    private TextView messageView;
    /**
     * Every content id seen since the last fresh page, visible and blocked alike, so
     * filterNewContents can drop items repeated across pages.
     */
    private HashMap<String, Content> contentIds;
    private Observer<ViewModelBaseResponse> responseObserver = response -> onResponse(response);
    /**
     * Handles each page from the token view model: merges visible items into the adapter, collects
     * blocked ones, reacts to spoken or blocked-text answers and decides whether to keep loading.
     */
    private Observer<ContentModerationViewModel.FlaggedResponse> resultObserver = new Observer<ContentModerationViewModel.FlaggedResponse>()
    {
        @Override
        public void onChanged(@Nullable ContentModerationViewModel.FlaggedResponse result)
        {
            // Progress is hidden first so the screen is re-enabled whichever branch follows.
            hideProgress();
            // A blocked page stops further load-more requests, though its items are still merged
            // below.
            if(result.blocked)
            {
                recyclerView.noMoreToLoad();
            }
            if(result.response != null)
            {
                recyclerView.loadingDone();
                // A response without the flagged mark is treated as a new first page, so adapter,
                // blocked list and seen ids are wiped before merging; a flagged response is
                // appended to what is already shown.
                if(!result.flagged)
                {
                    resultAdapter.clear();
                    resultAdapter.notifyDataSetChanged();
                    contents.clear();
                    contentIds.clear();
                }
                // Size of the blocked list before this page is merged, compared at the
                // announcement check further down.
                int initialSize = contents.size();
                ContentResponse response = (ContentResponse) result.response;
                // Visible items are filtered before blocked ones, and filtering records the ids it
                // keeps, so an id present in both lists of the same page stays only in the visible
                // list.
                List<Content> contentList = filterNewContents(response.getContentStorage().getContentList());
                contents.addAll(filterNewContents(response.getContentStorage().getBlockedContentList()));
                // Every entry in contents, including ones kept from earlier pages, is marked as
                // blocked.
                for (Content content : contents)
                {
                    content.setBlocked(true);
                }
                if(contentList != null && contentList.size() > 0)
                {
                    resultAdapter.addAll(contentList);
                    // Equal counts mean the adapter was empty before this page, so a full refresh
                    // is used; otherwise only the appended range is announced. Example: adapter
                    // held 20, page adds 10, count becomes 30 and notifyItemRangeInserted(20, 10)
                    // is sent.
                    if(contentList.size() == resultAdapter.getItemCount())
                    {
                        resultAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        resultAdapter.notifyItemRangeInserted(resultAdapter.getItemCount() - contentList.size(),
                                contentList.size());
                    }
                }
                if(response.getContentStorage().getSpokenResult() != null)
                {
                    // After a restore the spoken-result screen is not opened again; the suggestion
                    // dropdown is closed first so it does not sit over the new screen.
                    if(!restored)
                    {
                        if(searchInput != null)
                        {
                            searchInput.dismissDropDown();
                        }
                        Bundle bundle = new Bundle();
                        if(isSecurityEnabled())
                        {
                            // Tells the spoken-result screen that the parental session is active.
                            bundle.putBoolean("extra.parental", true);
                        }
                        bundle.putSerializable("extra.result", response.getContentStorage().getSpokenResult());
                        getDashboardActivity().showSpokenResultFragment(bundle);
                    }
                    restored = false;
                }
                // For blocked text the empty message and blocked count are hidden and handleResult
                // speaks the not-found phrase.
                if(CorellaActionType.BLOCKED_TEXT.toString().equals(response.getCorellaResponse().getAction()))
                {
                    hasResults = false;
                    messageView.setVisibility(View.GONE);
                    CorellaResultBean bean = new CorellaResultBean();
                    bean.setContentStorage(response.getContentStorage());
                    bean.setCorellaResponse(response.getCorellaResponse());
                    handleResult(bean);
                }
                else
                {
                    hasResults = true;
                    // Nothing to show and no further page: the not-found phrase is spoken unless a
                    // spoken result already answered, and the empty message is shown.
                    if(recyclerView.getAdapter().getItemCount() == 0 && !searchModel.hasNextPage())
                    {
                        if(response.getContentStorage().getSpokenResult() == null)
                        {
                            getDashboardActivity().speakAndShow(Phrases.NOT_FOUND);
                        }
                        messageView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        messageView.setVisibility(View.GONE);
                    }
                }
                // Announces removal when this page brings the first blocked items into an empty
                // list; a fresh page always starts with initialSize 0, so this fires for any fresh
                // page that has blocked items, unless a spoken result is present.
                if(initialSize != contents.size() && initialSize == 0)
                {
                    if(response.getContentStorage().getSpokenResult() == null)
                    {
                        getDashboardActivity().speakAndShow(Phrases.SOME_REMOVED);
                    }
                }
                updateBlockedCount();
                // Loading continues only while both the visible count and the blocked count are
                // below loadThreshold. Example: 45 visible and 10 blocked keeps loading; 60
                // visible stops it. An empty adapter with a next page requests it at once with the
                // spinner showing.
                if((recyclerView.getAdapter().getItemCount() < loadThreshold) && contents.size() < loadThreshold)
                {
                    if(resultAdapter.getItemCount() == 0 && searchModel.hasNextPage())
                    {
                        showProgress();
                        onLoadMore();
                    }
                    else
                    {
                        // Force handle scroll to bottom
                        recyclerView.checkLoadMore();
                    }
                }
                else
                {
                    recyclerView.noMoreToLoad();
                }
            }
            else if(result.errorResponse != null)
            {
                recyclerView.finishLoad();
                showErrorToast(result.errorResponse.errorCode, result.errorResponse.requestUrl);
            }
            else
            {
                recyclerView.finishLoad();
            }
        }
    };
    /**
     * Item count at which resultObserver stops asking for further pages.
     */
    private int loadThreshold = 60;
    /**
     * Paged search source; clear() resets its paging before a new query and hasNextPage() is
     * checked when deciding whether to keep loading.
     */
    private TokenViewModel searchModel;

/* ----------------------------------------- METHODS -----------------------------------------------*/

    private void setupToolbar(View view)
    {
        if(view == null)
        {
            return;
        }
        // The field's current text is preferred over query so an edit not yet submitted survives a
        // rotation; before the field exists the stored query is used.
        String er = searchInput != null ? searchInput.getText().toString() : query;
        titleBarStub = view.findViewById(R.id.title_bar_stub);
        // Old toolbar views are removed so repeated calls do not stack layouts.
        titleBarStub.removeAllViews();
        // Only landscape and portrait each select a toolbar layout.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            titleBarStub.addView(LayoutInflater.from(getActivity()).inflate(R.layout
                    .layout_search_toolbar_land, null));
        }
        else if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            titleBarStub.addView(LayoutInflater.from(getActivity()).inflate(R.layout
                    .layout_search_toolbar, null));
        }
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_icons_back_android_1);
        toolbar.setNavigationOnClickListener(view1 -> onNavigateUp(view1));
        blockedCountView = view.findViewById(R.id.blocked_count);
        blockedCountView.setOnClickListener(view12 -> onBlockedCountClick(view12));
        // Refreshed here because blockedCountView has just been replaced by the new layout's view.
        updateBlockedCount();
        // The search field, cancel button and loading indicator all come from the layout inflated
        // above.
        setupSearchInput(view.findViewById(R.id.text_search), view.findViewById(R.id
                .btn_cancel_txt), view.findViewById(R.id.pb_loading_indicator), er);
    }

    /**
     * Positive-button handler of the rationale dialog; it uses the same request code that
     * onRequestPermissionsResult checks.
     */
    private void requestAudioPermission(DialogInterface dialogInterface, int i)
    {
        SoundEffects.playClick(requireContext());
        dialogInterface.dismiss();
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 23647);
    }

    /**
     * Follows the same submission steps as onEditorAction: reset paging, re-enable load-more,
     * clear the adapter and blocked list, show progress, then request the first page. Empty text
     * stops before anything is reset.
     */
    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id)
    {
        KaiSuggestion suggestion = (KaiSuggestion) parent.getItemAtPosition(position);
        searchInput.setText(suggestion.getText());
        searchInput.setSelection(suggestion.getText().length());
        searchInput.clearFocus();
        query = searchInput.getText().toString();
        if(query.isEmpty())
        {
            return;
        }
        SoundEffects.playClick(requireContext());
        searchModel.clear();
        recyclerView.enableLoadMore();
        resultAdapter.clear();
        resultAdapter.notifyDataSetChanged();
        clearResults();
        showProgress();
        diManager.getKeyboardHelper().hideV2(searchInput);
        refreshSearch();
    }

    /**
     * Actions not in the list are consumed by returning true without searching; IME_NULL is
     * included so a hardware enter key submits.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if(actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO &&
                actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_NEXT && actionId !=
                EditorInfo.IME_NULL)
        {
            return true;
        }
        // Ignore the key-down half of a hardware enter key
        if(event == null || event.getAction() != KeyEvent.ACTION_DOWN)
        {
            searchInput.dismissDropDown();
            diManager.getKeyboardHelper().hideV2(searchInput);
            // query must be set before refreshSearch, which reads it.
            query = searchInput.getText().toString();
            if(query.isEmpty())
            {
                // Empty text is not searched, but the dropdown and keyboard are already closed.
                return false;
            }
            SoundEffects.playClick(requireContext());
            searchModel.clear();
            recyclerView.enableLoadMore();
            resultAdapter.clear();
            resultAdapter.notifyDataSetChanged();
            clearResults();
            showProgress();
            refreshSearch();
        }
        return false;
    }

    private void onNavigateUp(View view)
    {
        SoundEffects.playClick(requireContext());
        // Set before popping so it is already true when the back stack changes.
        backPressed = true;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void onBlockedCountClick(View view12)
    {
        // Debounced so a quick double tap does not open the removed-items screen twice.
        UiHelper.debounceClick(view12, handler);
        SoundEffects.playClick(requireContext());
        Bundle bundle = new Bundle();
        bundle.putString("extra.search.text", query);
        // The cast works because contents is always the ArrayList created in onCreate.
        bundle.putSerializable("extra.content.list", (Serializable) contents);
        getDashboardActivity().showRemovedItemsFragment(bundle);
    }

    /**
     * Handles the voice search answer requested in onRecognized; a success goes to handleResult,
     * an error to a toast, and when both are null only the progress is hidden.
     */
    private void onResponse(ViewModelBaseResponse response)
    {
        hideProgress();
        if(response.response != null)
        {
            CorellaResultBean result = (CorellaResultBean) response.response;
            handleResult(result);
        }
        else if(response.errorResponse != null)
        {
            showErrorToast(response.errorResponse.errorCode, response.errorResponse.requestUrl);
        }
    }

    /**
     * Called only after a restore, one second after onActivityCreated; the watcher turns filtering
     * back on at the first edit.
     */
    private void addTextWatcher()
    {
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Called by the visibility observer set up in onContentSelected; when visibility is true it
     * opens the conversation and unregisters itself so it fires once. Null or false leaves the
     * observer in place.
     */
    private void onParentalUnlocked(Content content, Boolean unlocked)
    {
        if(unlocked != null && unlocked)
        {
            getDashboardActivity().openConvoContent(content, isSecurityEnabled());
            if(parentalObserver != null)
            {
                removeVisibilityObserver(parentalObserver);
                parentalObserver = null;
            }
        }
    }

    /**
     * Leaves the parental session: the reverse of onPasswordVerified, restoring automatic voice
     * sending and the content filter and hiding the lock button.
     */
    private void onParentLockClick(View view)
    {
        disableSecurity();
        ToastHelper.showToastWithDuration(getActivity(), getString(R.string.parental_control_lock),
                Toast.LENGTH_SHORT);
        voiceController.setSendOnResult(true);
        resultViewModel.setFilterEnabled(true);
        parentEnableButton.setVisibility(View.GONE);
    }

    /**
     * Opening in the browser uses the item's URL; blocking marks the item unsafe, queues it for
     * the background action service and removes it from the grid at its adapter position. Always
     * returns false.
     */
    private boolean onItemMenuClick(Content content, int position, MenuItem item)
    {
        SoundEffects.playClick(requireContext());
        switch(item.getItemId())
        {
            case R.id.browser:
                if(content != null)
                {
                    ContentUtils.openUri(getActivity(), content.getContentUrl());
                }
                break;
            case R.id.block:
                if(content != null)
                {
                    content.setSafe(false);
                    KaiContentActionIntentService.enqueueBlock(getActivity(), content);
                    // Notify adapter
                    resultAdapter.removeAt(position);
                    resultAdapter.notifyItemRemoved(position);
                    resultAdapter.notifyItemRangeChanged(position, resultAdapter.getItemCount());
                }
                break;
        }
        return false;
    }

    /**
     * Single request point for the first page and every later one: the token view model is asked
     * for the current query, and the result arrives in resultObserver.
     */
    private void refreshSearch()
    {
        searchModel.updateToken(query);
        if(sayThatAgainButton != null)
        {
            sayThatAgainButton.setVisibility(View.GONE);
        }
    }

    /**
     * The block entry's title depends on the content type, and conversation and mini-game items
     * also hide the browser entry; other types keep the menu's own titles.
     */
    private void showItemMenu(View view, Content content, int position)
    {
        itemMenu = new PopupMenu(getActivity(), view, Gravity.CENTER_VERTICAL);
        itemMenu.inflate(R.menu.search_item_menu);
        if(content.isArticle())
        {
            itemMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
        }
        else if(content.isVideo())
        {
            itemMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_video));
        }
        else if(content.isConvo())
        {
            itemMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_item));
            itemMenu.getMenu().findItem(R.id.browser).setVisible(false);
        }
        else if(content.isGame())
        {
            itemMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_game));
        }
        else if(content.isMiniGame())
        {
            itemMenu.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_game));
            itemMenu.getMenu().findItem(R.id.browser).setVisible(false);
        }
        itemMenu.setOnMenuItemClickListener(item -> onItemMenuClick(content, position, item));
        itemMenu.show();
    }

    /**
     * Does nothing until both the blocked list and its view exist. An empty list shows blank text,
     * otherwise a plural string, e.g. 3 blocked items use the quantity string for 3; visibility
     * follows hasResults, not the count.
     */
    private void updateBlockedCount()
    {
        if(contents == null || blockedCountView == null)
        {
            return;
        }
        if(contents.size() == 0)
        {
            blockedCountView.setText("");
        }
        else
        {
            blockedCountView.setText(getResources().getQuantityString(R.plurals.numberOfBlockedItem,
                    contents.size(), contents.size()));
        }
        blockedCountView.setVisibility((hasResults) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fits as many rows as the screen height allows in the horizontal grid. Example: screen
     * 1080px, action bar 56px gives 1080 - 84 = 996; item 200px plus 8px top and bottom margins
     * gives 216; floor(4.61) = 4 rows and a recycler height of 864px. At least one row is always
     * used.
     */
    private void updateSpanCount()
    {
        if(getView() == null)
        {
            return;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        TypedArray attrs = getActivity().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        double searchInputHeight = attrs.getDimension(0, 0);
        // One and a half toolbar heights are kept free for the search bar and other chrome.
        double rootHeight = point.y - (searchInputHeight * 1.5);
        attrs.recycle();
        double squareSize = getResources().getDimension(R.dimen.search_result_item_height) + getResources().getDimension
                (R.dimen.search_list_margin_top) + getResources().getDimension(R.dimen.search_list_margin_bottom);
        int spanCout = Math.max(1, (int) Math.floor(rootHeight / squareSize));
        gridLayoutManager.setSpanCount(spanCout);
        recyclerView.getLayoutParams().height = (int) (squareSize * spanCout);
    }

    /**
     * Resets paging, adapter and blocked list and puts the new text in the field, but sends no
     * request; handleResult calls refreshSearch right after it.
     */
    private void searchFor(String query)
    {
        searchModel.clear();
        recyclerView.enableLoadMore();
        resultAdapter.clear();
        resultAdapter.notifyDataSetChanged();
        clearResults();
        this.query = query;
        if(searchInput != null)
        {
            searchInput.setText(query);
            searchInput.setSelection(query.length());
            searchInput.clearFocus();
        }
    }

    /* -------------------------------------------- BUILDER -------------------------------------------- */

    public static SearchResultFragment newInstance(String query)
    {
        Bundle args = new Bundle();
        args.putString("extra.query", query);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /* -------------------------------------------- PRIVATE METHODS -------------------------------------------- */

    private List<Content> filterNewContents(List<Content> contents)
    {
        List<Content> list = new ArrayList<>();
        for (Content content : contents)
        {
            if(content == null)
            {
                continue;
            }
            if(this.contentIds.containsKey(content.getContentId()))
            {
                continue;
            }
            list.add(content);
            this.contentIds.put(content.getContentId(), content);
        }
        return list;
    }

    /**
     * Three outcomes: blocked text speaks the not-found phrase; a find or ambiguous action with
     * audio restarts the search, using the server's query when one is given and the current query
     * otherwise; any other action is kept in lastResult for the say-that-again button.
     */
    private void handleResult(CorellaResultBean bean)
    {
        if(bean == null)
        {
            return;
        }
        // Cleared first so only the last branch leaves a replayable result.
        lastResult = null;
        CorellaResponse response = bean.getCorellaResponse();
        ContentStorage contentStorage = bean.getContentStorage();
        if(response.isBlockedText())
        {
            getDashboardActivity().speakAndShow(Phrases.NOT_FOUND);
        }
        else if(response.isFindContent() || response.isFindAnswer() || response.isAmbiguousContent())
        {
            if(!TextUtils.isEmpty(response.getAudio()))
            {
                showProgress();
                if(contentStorage != null && contentStorage.getSearchParams() != null)
                {
                    searchFor(contentStorage.getSearchParams().getQuery());
                }
                refreshSearch();
            }
        }
        else
        {
            lastResult = bean;
            if(!TextUtils.isEmpty(response.getAudio()))
            {

            }
        }
    }

    /**
     * Returns true only when recording is already granted; otherwise it asks, through the
     * rationale dialog when the system says one is needed, and returns false, the answer arriving
     * in onRequestPermissionsResult.
     */
    private boolean checkRecordPermission()
    {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager
                .PERMISSION_GRANTED)
        {
            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission
                    .RECORD_AUDIO))
            {
                permissionDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string
                        .permission_rationale).setPositiveButton(R.string.ok, (dialogInterface, i) -> requestAudioPermission
                        (dialogInterface, i)).create();
                permissionDialog.show();
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 23647);
            }
            return false;
        }
        return true;
    }

    /**
     * Clears the blocked list and hides the blocked count; callers clear the adapter themselves.
     */
    private void clearResults()
    {
        contents.clear();
        hasResults = false;
        updateBlockedCount();
    }

    /**
     * A threshold of 0 lets suggestions appear before any character is typed; query must not be
     * null because its length sets the cursor.
     */
    private void setupSearchInput(View textView, View cancelButton, View progressBar, String query)
    {
        searchInput = (KaiAutoCompleteTextView) textView;
        searchInput.setCancelViewOverlap(cancelButton);
        searchInput.setText(query);
        searchInput.setSelection(query.length());
        searchInput.clearFocus();
        searchInput.setThreshold(0);
        searchInput.setAdapter(new SuggestionAdapter(getActivity()));
        searchInput.setLoadingIndicator((ProgressBar) progressBar);
        searchInput.setOnItemClickListener((adapterView, view1, i, l) -> onSuggestionClicked(adapterView, view1, i, l));
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        diManager.getKeyboardHelper().hideV2(searchInput);
    }

    /* -------------------------------------- FRAGMENT LIFECYCLE ---------------------------- */

    @Override
    public void onBecameVisible()
    {
        if(lastResult != null)
        {
            if(sayThatAgainButton != null)
            {
                if(ContentUtils.isSafeResponse(lastResult.getCorellaResponse()) && !isSecurityEnabled())
                {
                    sayThatAgainButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    sayThatAgainButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible)
    {
        super.onVisibilityChanged(isVisible);
        if(isVisible)
        {
            if(parentEnableButton != null)
            {
                if(isAwaitingSession())
                {
                    parentEnableButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    parentEnableButton.setVisibility(View.GONE);
                }
            }
            voiceController.resume();
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            diManager.getKeyboardHelper().hideV2(searchInput);
            voiceController.pause();
            getDashboardActivity().stopSpeakingAsync();
            if(sayThatAgainButton != null)
            {
                sayThatAgainButton.setVisibility(View.GONE);
            }
            if(permissionDialog != null && permissionDialog.isShowing())
            {
                permissionDialog.dismiss();
            }
            if(itemMenu != null)
            {
                itemMenu.dismiss();
            }
            getDashboardActivity().stopFrogTalking();
        }
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        setupToolbar(rootView);
        return super.setupActionBar(rootView, savedInstanceState);
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
        if(parentEnableButton != null)
        {
            parentEnableButton.setVisibility(View.GONE);
        }
        disableSecurity();
        pendingCallback = null;
        voiceController.setSendOnResult(true);
        resultViewModel.setFilterEnabled(true);
    }

    @Override
    public void onContentPositionChanged(Content content, int position)
    {
        SoundEffects.playClick(requireContext());
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra.content", content);
        bundle.putBoolean("extra.from.parental", isAwaitingSession());
        getDashboardActivity().showSafeChannelFragment(bundle);
    }

    @Override
    public void onRetry()
    {
        setSecurityEnabled(true);
    }

    @Override
    public void onContentClicked(View view, final Content content, final int position)
    {
        SoundEffects.playClick(requireContext());
        if(isAwaitingSession())
        {
            showItemMenu(view, content, position);
            return;
        }
        pendingCallback = new PasswordPromptFragment.Callbacks()
        {
            @Override
            public void onCancelled()
            {

            }

            @Override
            public void onPasswordVerified()
            {
                showItemMenu(view, content, position);
            }
        };
        enableSecurity();
    }

    @Override
    public void onLoadMore()
    {
        refreshSearch();
    }

    @Override
    public boolean hasPendingResult()
    {
        getDashboardActivity().speakAndShow(Phrases.NOT_FOUND);
        return true;
    }

    @Override
    public void onContentSelected(final Content content, final int position)
    {
        SoundEffects.playClick(requireContext());
        // The item is opened only when trySendText does not take the click.
        if(!voiceController.trySendText())
        {
            if(content.isVideo() && content.getSource().equalsIgnoreCase("youtube"))
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra.content", content);
                if(isSecurityEnabled())
                {
                    bundle.putBoolean("extra.from.parent", true);
                }
                getDashboardActivity().showContentPreviewFragment(bundle);
            }
            else if(content.isArticle())
            {
                ToastHelper.showShortToast(getContext(), getString(R.string.lesson_no_longer_available));
            }
            else if(content.isConvo())
            {
                // Without permission, an observer is registered that opens the conversation when
                // onRequestPermissionsResult posts visibility true after a grant.
                if(!checkRecordPermission())
                {
                    if(parentalObserver != null)
                    {
                        removeVisibilityObserver(parentalObserver);
                    }
                    parentalObserver = visible -> onParentalUnlocked(content, visible);
                    observeVisibility(parentalObserver);
                    return;
                }
                if(parentalObserver != null)
                {
                    removeVisibilityObserver(parentalObserver);
                }
                // With permission already held, any waiting observer is dropped so the item does
                // not open twice.
                parentalObserver = null;
                getDashboardActivity().openConvoContent(content, isSecurityEnabled());
            }
            else if(content.isGame())
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra.content", content);
                bundle.putBoolean("extra.from.parental", isAwaitingSession());
                getDashboardActivity().showNoGamesDialog(bundle);
            }
            else if(content.isMiniGame())
            {
                getDashboardActivity().openMiniGameContent(content, isSecurityEnabled());
            }
        }
    }

    @Override
    protected String getScreenTag()
    {
        return "Content List View";
    }

    @Override
    public void onRecognitionFinished()
    {
        sayThatAgainButton.setVisibility(View.GONE);
    }

    @Override
    protected void hideProgress()
    {
        recyclerView.setEnabled(true);
        blockedCountView.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        talkButton.setEnabled(true);
    }

    @Override
    public void onRecognitionFailed(RecognitionStatus status)
    {

    }

    @Override
    public void onCancel()
    {
        disableSecurity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getDashboardActivity().addMediaListener(this);
        getDashboardActivity().addCallback(this);
        getDashboardActivity().addPlaybackListener(this);
        if(!TextUtils.isEmpty(query))
        {
            showProgress();
            refreshSearch();
        }
        if(savedInstanceState == null)
        {
            searchInput.setPerformFilter(true);
        }
        else
        {
            searchInput.setPerformFilter(false);
            handler.postDelayed(() -> addTextWatcher(), 1000l);
        }
    }

    @Override
    public void onClick(View v)
    {
        SoundEffects.playClick(requireContext());
        if(v == sayThatAgainButton)
        {
            sayThatAgainButton.setVisibility(View.GONE);
            handleResult(lastResult);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setupActionBar(rootView, null);
        updateSpanCount();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null)
        {
            disableSecurity();
        }
        if(savedInstanceState != null)
        {
            restored = true;
        }
        query = getArguments().getString("extra.query");
        contentIds = new HashMap<>();
        searchModel = ViewModelProviders.of(this).get(TokenViewModel.class);
        searchModel.getContentLiveData().observe(this, resultObserver);
        contents = new ArrayList<>();
        gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager
                .HORIZONTAL, false);
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            gridLayoutManager.setSpanCount(getActivity().getResources().getInteger(R.integer
                    .search_row_count_landscape));
        }
        else if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            gridLayoutManager.setSpanCount(getActivity().getResources().getInteger(R.integer
                    .search_row_count_portrait));
        }
        resultViewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
        resultViewModel.getSearchLiveData().observe(this, responseObserver);
        resultAdapter = new ContentAdapter2(getActivity());
        resultAdapter.setSelectionListener(this);
        resultAdapter.setActionListener(this);
        resultAdapter.setProgressLayout(R.layout.content_item_progress);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState)
    {
        return layoutInflater.inflate(R.layout.search_result_fragmnet2, parent, false);
    }

    @Override
    public void onDestroy()
    {
        disableSecurity();
        getDashboardActivity().stopAllSpeech();
        getDashboardActivity().stopFrogTalking();
        voiceController.release();
        getDashboardActivity().removeMediaListener(this);
        getDashboardActivity().removePlaybackListener(this);
        getDashboardActivity().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        diManager.getKeyboardHelper().hide(searchInput);
        if(itemMenu != null)
        {
            itemMenu.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 23647)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if(isAwaitingSession())
                {
                    disableSecurity();
                    setSecurityEnabledOnDemand(true, true);
                }
                postVisibility(true);
            }
            else
            {
                if(isAwaitingSession())
                {
                    disableSecurity();
                    setSecurityEnabledOnDemand(true, true);
                }
                postVisibility(false);
                ToastHelper.showShortToast(getActivity(), getString(R.string.permission_already_denied));
            }
        }
        else
        {
            voiceController.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("query", query);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null)
        {
            query = savedInstanceState.getString("query");
        }
        rootView = view;
        messageView = view.findViewById(R.id.message);
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setLoadMoreResolver(this);
        recyclerView.enableLoadMore();
        recyclerView.setLoadMoreResolver(this);
        recyclerView.setAdapter(resultAdapter);
        progressBar = view.findViewById(R.id.loading);
        talkButton = view.findViewById(R.id.talk_button);
        returnTextView = view.findViewById(R.id.returnText);
        voiceController = new SpeechRecognitionController(this, talkButton, view.findViewById(R
                .id.root_container), (TextView) view.findViewById(R.id.returnText), this);
        parentEnableButton = view.findViewById(R.id.fab_parent_enable);
        parentEnableButton.setVisibility(isSecurityEnabled() ? View.VISIBLE : View.GONE);
        parentEnableButton.setOnClickListener(view1 -> onParentLockClick(view1));
        sayThatAgainButton = view.findViewById(R.id.btn_say_that_again);
        sayThatAgainButton.setOnClickListener(SearchResultFragment.this);
        updateSpanCount();
    }

    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int totalEstimatedDrawingArea)
    {
        super.logWindowInsets(left, top, right, bottom, totalEstimatedDrawingArea);
        if(titleBarStub != null)
        {
            titleBarStub.setPadding(0, top, 0, 0);
        }
        if(recyclerView != null)
        {
            recyclerView.setPadding((int) (left + UiHelper.dpToPx(8, getActivity())), 0,
                    (int) (right + UiHelper.dpToPx(8, getActivity())), 0);
            if(recyclerView.computeHorizontalScrollOffset() == left)
            {
                recyclerView.scrollToPosition(0);
            }
        }
        if(returnTextView != null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) returnTextView.getLayoutParams();
            params.bottomMargin = (int) UiHelper.dpToPx(10, getActivity()) + bottom;
            returnTextView.setLayoutParams(params);
        }
        if(parentEnableButton != null)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentEnableButton.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimension(R.dimen.floating_btn_lock_margin_bottom) + bottom;
            parentEnableButton.setLayoutParams(params);
        }
    }

    protected void showProgress()
    {
        recyclerView.setEnabled(false);
        talkButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        blockedCountView.setEnabled(false);
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void onRecognized(String text)
    {
        resultViewModel.searchContent(text);
        showProgress();
    }

    @Override
    public void onContentUpdated(Content content)
    {
        if(recyclerView == null || content == null)
        {
            return;
        }
        int position = 0;
        List<Content> contents = resultAdapter.getItems();
        for (Content c : contents)
        {
            if(c != null && c.getContentId().equals(content.getContentId()))
            {
                resultAdapter.removeAt(position);
                resultAdapter.insert(position, content);
                resultAdapter.notifyItemChanged(position);
                return;
            }
            position++;
        }
    }

    @Override
    public void onContentViewed(Content content)
    {
        if(contents != null)
        {
            for (Content c : contents)
            {
                if(c != null && c.getContentId().equals(content.getContentId()))
                {
                    contents.remove(c);
                    break;
                }
            }
        }
        updateBlockedCount();
    }

    @Override
    public void onPasswordVerified()
    {
        super.onPasswordVerified();
        if(pendingCallback != null)
        {
            pendingCallback.onPasswordVerified();
        }
        if(parentEnableButton != null)
        {
            parentEnableButton.setVisibility(View.VISIBLE);
        }
        pendingCallback = null;
        voiceController.setSendOnResult(false);
        resultViewModel.setFilterEnabled(false);
    }
}
