/*
 * Shows the user's feedback messages in a list and switches to a compose view for writing a new
 * message. Every request goes through FeedbackViewModel, and a single observer receives both
 * results: a FeedbackMessagesResponse goes to onMessagesLoaded and a SendFeedbackResponse goes to
 * onFeedbackSent. The composing flag, the adapter (null until the first non-empty load or send)
 * and the toolbar menu together decide which of three views is shown: the list, the empty state or
 * the compose view. The view model is observed in onCreate, views are bound in onViewCreated, and
 * the first load starts in onActivityCreated, so every view exists before showProgress touches it.
 */
package app.ui2;

import app.screens.OrientationFragment;
import app.log.Logger;
import app.ui.ToastHelper;
import app.ui.adapters.FeedbackAdapter;
import app.ui.adapters.RetryListener;
import app.viewmodels.FeedbackViewModel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.feedbacks.FeedbackMessage;
import com.belvilio.kai.corella.requests.FeedbackRequest;
import com.belvilio.kai.corella.responses.feedbacks.FeedbackMessagesResponse;
import com.belvilio.kai.corella.responses.feedbacks.SendFeedbackResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's feedback messages and lets them compose new feedback.
 */

public class FeedbackFragment extends OrientationFragment implements View.OnClickListener, RetryListener {

    Logger logger = Logger.forClass(app.account2.FeedbackFragment.class);
    private TextView titleView;
    private EditText messageInput;
    private View sendContainer;
    private RecyclerView recyclerView;
    /**
     * progressView, noItemContainer and the other views are bound in onViewCreated; the show and
     * hide methods assume they are non-null.
     */
    private View progressView = null, noItemContainer;
    /**
     * Set from the last loaded messages response; onRetry does nothing while it is still null.
     */
    private SearchParams searchParams = null;
    private FeedbackAdapter messageAdapter;
    /**
     * Holds the last dialog shown, either the empty-message warning or the thanks alert, so
     * onResume and onDestroy can dismiss it.
     */
    private AlertDialog dialog = null;
    /**
     * Compared with the trimmed text length, so 8001 characters are accepted and 8002 are
     * rejected.
     */
    private final int maxMessageLength = 8001;
    /**
     * True while the compose view is up; it decides what back, landscape and the options menu do,
     * and makes loaded messages be ignored.
     */
    private boolean composing = false;

    private FeedbackViewModel feedbackViewModel;

    private Toolbar toolbar;

    /**
     * Observes the fragment's lifecycle, so it is delivered results only while the fragment is
     * started; any result, success or error, first ends the progress state.
     */
    private Observer<ViewModelBaseResponse> messagesObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelBaseResponse) {

            hideProgress();

            Object object = viewModelBaseResponse.response;

            if (object != null) {

                if (object instanceof FeedbackMessagesResponse) {
                    onMessagesLoaded((FeedbackMessagesResponse) object);
                } else if (object instanceof SendFeedbackResponse) {
                    onFeedbackSent((SendFeedbackResponse) object);
                }

            } else if (viewModelBaseResponse.errorResponse != null) {
                // On an error, the pending loading state is cleared from an existing list just as
                // it is after a successful page.
                if (messageAdapter != null) {
                    messageAdapter.removeItem(null);
                    messageAdapter.clearLoading();
                }

                // With items already shown, the user stays on the list with the compose button;
                // with no adapter at all they go straight to composing; an existing but empty
                // adapter gets only the toast.
                if (messageAdapter != null && messageAdapter.getItems().size() > 0) {
                    setComposeMenu(true);
                } else if (messageAdapter == null) {
                    showComposeView();
                }

                showErrorToast(viewModelBaseResponse.errorResponse.errorCode,
                        viewModelBaseResponse.errorResponse.requestUrl);
            }
        }
    };

    /**
     * Appends one more page to an adapter that already exists; the first page goes through
     * setupAdapter instead.
     */
    private void addMessages(List<FeedbackMessage> list) {

        messageAdapter.addItems(list);
    }

    /**
     * Hides the keyboard first in both branches. While composing it returns to the list, or to the
     * empty state if nothing was ever loaded; otherwise back leaves the screen.
     */
    private void exitCompose() {
        diManager.getKeyboardHelper().hide(messageInput);

        if (composing) {

            titleView.setText(getString(R.string.feedback));
            composing = false;
            setComposeMenu(true);

            if (messageAdapter != null) {
                noItemContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                showEmptyState();
            }

        } else {
            getDashboardActivity().goBack();
        }

    }

    /**
     * Replaces the toolbar's own menu rather than the one passed to onCreateOptionsMenu; it does
     * nothing before setupActionBar has stored the toolbar.
     */
    private void inflateMenu(int menu) {

        if (toolbar != null) {

            toolbar.getMenu().clear();
            getActivity().getMenuInflater().inflate(menu, toolbar.getMenu());
        }

    }

    /**
     * Results arrive through messagesObserver, which ends the progress state.
     */
    private void loadMessages() {
        showProgress();
        feedbackViewModel.loadTypes();
    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);

        // Keeps the soft keyboard from staying open over other screens after this one is hidden.
        if (!visibility)
            diManager.getKeyboardHelper().hide(messageInput);
    }

    @Override
    protected ActionBar setupActionBar(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar is kept in a field so that inflateMenu and logWindowInsets can reach it
        // later.
        final Toolbar actionBarToolbar = view.findViewById(R.id.toolbar);
        this.toolbar = actionBarToolbar;
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionBarToolbar);

        return super.setupActionBar(view, savedInstanceState);
    }

    /**
     * true shows the compose button menu used on the list; false shows the send menu used while
     * composing.
     */
    public void setComposeMenu(boolean isCompose) {

        if (isCompose) {

            inflateMenu(R.menu.compose_option_menu);

        } else {
            inflateMenu(R.menu.feedback_send_option_menu);
        }

    }

    /**
     * Builds a FeedbackRequest with the pagination of the last loaded page and passes it to
     * submitFeedback on the view model.
     */
    @Override
    public void onRetry() {
        if (searchParams != null) {
            FeedbackRequest request = new FeedbackRequest();
            request.setPaginationParams(searchParams.getPaginationParams());
            feedbackViewModel.submitFeedback(request);
        }
    }

    /**
     * Works only while the compose container is visible. Empty or blank text opens a warning
     * dialog, text over maxMessageLength shows a toast, and any other text is sent.
     */
    private void sendFeedback() {
        if (sendContainer.getVisibility() == View.VISIBLE) {
            String feedback = messageInput.getText().toString().trim();

            if (!feedback.isEmpty()) {
                logger.debug("LENGTH", "feedback:: " + feedback.trim().length());
                if (feedback.trim().length() > maxMessageLength) {
                    ToastHelper.showShortToast(getActivity(), getString(R.string.feedback_message_limit_alert));
                } else {

                    // Collapses runs of spaces into one, so "a   b" is sent as "a b"; the length
                    // check above runs on the text before this change.
                    feedback = feedback.replaceAll(" +", " ");

                    submitFeedback(feedback);
                }
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.empty_feedback_message))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                // Stored in the shared dialog field so a lifecycle change can dismiss it.
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Progress stays up until messagesObserver receives the SendFeedbackResponse or an error.
     */
    private void submitFeedback(String feedback) {
        showProgress();

        feedbackViewModel.loadFeedback(feedback);
    }

    /**
     * A null response, or any response that arrives while composing, leads to the compose view, so
     * a user who is typing is never pulled back to the list. A non-empty page creates the adapter
     * the first time and is appended after that; an empty page opens compose when nothing has been
     * loaded, otherwise it marks the list as complete.
     */
    public void onMessagesLoaded(FeedbackMessagesResponse response) {

        if (response != null && !composing) {

            searchParams = response.getSearchParams();

            if (response.getMessages() != null && response.getMessages().size() > 0) {

                titleView.setText(getString(R.string.feedback));

                // The input is hidden and disabled while the list is shown; showComposeView makes
                // it visible again.
                messageInput.setVisibility(View.GONE);
                messageInput.setEnabled(false);

                if (messageAdapter == null) {

                    setupAdapter(response.getMessages());

                } else {

                    addMessages(response.getMessages());
                    messageAdapter.removeItem(null);
                    messageAdapter.clearLoading();
                }
                setComposeMenu(true);

                // The observer has already called hideProgress; calling it again here keeps the
                // list visible.
                hideProgress();

            } else {

                if (messageAdapter == null) {

                    showComposeView();

                } else {
                    messageAdapter.setNoMore(true);
                }

            }

        } else {
            showComposeView();
        }
    }

    /**
     * Creates an empty adapter if none exists yet, so the first message ever sent can be shown at
     * the top of the list. It then clears the input, leaves compose mode and thanks the user. With
     * a null response or message, only the progress state is ended.
     */
    public void onFeedbackSent(SendFeedbackResponse sendFeedbackResponse) {

        if (sendFeedbackResponse != null && sendFeedbackResponse.getMessage() != null) {
            if (messageAdapter == null)
                setupAdapter(new ArrayList<>());

            titleView.setText(getString(R.string.feedback));
            messageAdapter.addMessage(sendFeedbackResponse.getMessage());
            // Scrolls to position 0, where the new message is shown after addMessage.
            recyclerView.smoothScrollToPosition(0);
            messageInput.setText("");
            setComposeMenu(true);
            composing = false;
            // Marks the list as complete, so no further pages are asked for after a send.
            messageAdapter.setNoMore(true);
            messageAdapter.clearLoading();

            showAlert(R.string.feedback_thanks);
        }

        hideProgress();
    }

    @Override
    protected String getScreenTag() {
        return "Feedback View";
    }

    /**
     * Replaces any existing adapter; the fragment is passed in as the RetryListener whose onRetry
     * sends the paged request.
     */
    public void setupAdapter(List<FeedbackMessage> messages) {

        messageAdapter = new FeedbackAdapter(recyclerView, messages, this, getActivity());
        recyclerView.setAdapter(messageAdapter);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Also hides the send container, so after any result the compose view must be reopened through
     * showComposeView.
     */
    @Override
    public void hideProgress() {
        messageInput.setEnabled(true);
        sendContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Shown when leaving compose with no adapter, meaning nothing has ever been loaded or sent.
     */
    public void showEmptyState() {
        noItemContainer.setVisibility(View.VISIBLE);
        sendContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        setComposeMenu(true);
        titleView.setText(getString(R.string.feedback));
    }

    /**
     * Sets composing before anything else so that results arriving later are routed away from the
     * list.
     */
    public void showComposeView() {
        composing = true;
        noItemContainer.setVisibility(View.GONE);
        sendContainer.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.VISIBLE);
        messageInput.setEnabled(true);
        messageInput.requestFocus();
        diManager.getKeyboardHelper().show(messageInput);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        setComposeMenu(false);
        titleView.setText(getString(R.string.leave_feedback));
    }

    /**
     * Disables the input so the text cannot change while a request is running.
     */
    public void showProgress() {
        messageInput.setEnabled(false);
        sendContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after onViewCreated, so the views that showProgress touches are already bound.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMessages();
    }

    /**
     * Handles clicks on in-layout buttons with the same ids and actions as the matching menu items
     * in onOptionsItemSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back: {
                exitCompose();
                break;
            }

            case R.id.btn_compose: {
                showComposeView();
                break;
            }

            case R.id.btn_send_feedback: {
                sendFeedback();
                break;
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registered in onCreate with the fragment as lifecycle owner, so the observer is added
        // only once for each fragment instance and not again each time the view is recreated.
        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        feedbackViewModel.getLiveResult().observe(this, messagesObserver);

        setHasOptionsMenu(true);

    }

    /**
     * Calls inflateMenu, which fills the toolbar's menu based on composing; the passed menu is
     * left as the superclass built it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (composing) {

            inflateMenu(R.menu.feedback_send_option_menu);
        } else {
            inflateMenu(R.menu.compose_option_menu);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Rotating to landscape leaves compose mode, or leaves the screen if not composing, and
     * reports the event as handled.
     */
    @Override
    public boolean onLandscape() {
        exitCompose();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.btn_send_feedback: {
                sendFeedback();
                return true;
            }

            case R.id.btn_compose: {
                showComposeView();
                return true;
            }

            // The toolbar's up button behaves like the back button in onClick.
            case android.R.id.home: {
                exitCompose();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any dialog left from before the pause is closed when the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        messageInput = view.findViewById(R.id.text_feedback);
        // The input starts hidden and disabled; it becomes usable only through showComposeView.
        messageInput.setVisibility(View.GONE);
        messageInput.setEnabled(false);
        titleView.setText(getString(R.string.feedback));
        recyclerView = view.findViewById(R.id.recycler);
        sendContainer = view.findViewById(R.id.send_feedback_container);
        progressView = view.findViewById(R.id.progress);
        noItemContainer = view.findViewById(R.id.no_item_container);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, changes from addItems and addMessage take effect at once.
        recyclerView.setItemAnimator(null);

    }



    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int systemUi) {
        super.logWindowInsets(left, top, right, bottom, systemUi);

        if (toolbar != null)
            toolbar.setPadding(0, top, 0, 0);

        if (recyclerView != null) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.leftMargin = left + (int) getResources().getDimension(R.dimen.title_button_margin);
            layoutParams.rightMargin = right + (int) getResources().getDimension(R.dimen.title_button_margin);
            recyclerView.setLayoutParams(layoutParams);
        }


        if (sendContainer != null) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sendContainer.getLayoutParams();
            layoutParams.leftMargin = left + (int) getResources().getDimension(R.dimen.title_button_margin);
            layoutParams.rightMargin = right + (int) getResources().getDimension(R.dimen.title_button_margin);
            // Unlike the side margins, the top and bottom margins come from dimensions alone and
            // ignore the insets.
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.feedback_top_margin);
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.feedback_bottom_margin);
            sendContainer.setLayoutParams(layoutParams);
        }

    }

    /**
     * Uses the same shared dialog field as the empty-message warning, so only the latest dialog
     * can be dismissed later.
     */
    private void showAlert(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(msgId))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        dialog = builder.create();
        dialog.show();
    }
}
