/*
 * Shows the user's past feedback messages in a list and lets them write and send a new one. Two
 * modes alternate through the isComposing flag: startComposing reveals the input and the send
 * button, while handleBack either leaves compose mode and reloads the messages or starts the exit
 * animation. Requests built by FeedbackApi run through executeTask and come back in
 * onSuccessfulResponse, which routes message pages to handleFeedbackMessages and send results to
 * handleSendResponse; failures arrive in onErrorResponse. The adapter is created lazily on the
 * first non-empty page or the first successful send, and several branches use its null state to
 * tell "nothing loaded yet" from "list shown". onRetry asks for a further page using the
 * pagination params saved from the last message response.
 */
package app.account2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.FeedbackApi;
import app.log.Logger;
import app.ui.ToastHelper;
import app.ui.DebouncedClickListener;
import app.ui.adapters.FeedbackAdapter;
import app.ui.adapters.RetryListener;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.feedbacks.FeedbackMessage;
import com.belvilio.kai.corella.requests.FeedbackRequest;
import com.belvilio.kai.corella.responses.feedbacks.FeedbackMessagesResponse;
import com.belvilio.kai.corella.responses.feedbacks.SendFeedbackResponse;
import com.belvilio.kai.game.GameConvoScreen;

import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends OrientationAwareFragment implements RetryListener {

  Logger log = Logger.forClass(FeedbackFragment.class);

    /**
     * Taken from the last message response; onRetry needs it to request another page and does
     * nothing while it is null.
     */
    private SearchParams searchParams = null;

    private EditText feedbackInput;
    private View sendContainer;
    private Button sendButton;
    private AppCompatImageButton composeButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private FeedbackAdapter adapter;
    private View progressView, emptyView;
    /**
     * Most recently built dialog, kept so onResume and onDestroyView can dismiss it.
     */
    private AlertDialog alertDialog = null;
    /**
     * Upper bound on the trimmed text length: 8001 characters are sent, while 8002 or more show a
     * toast and nothing is sent.
     */
    private final int maxLength = 8001;
    /**
     * True while in compose mode; startComposing sets it, and handleBack or a successful send
     * clears it.
     */
    private boolean isComposing = false;
    @Override
    public String getScreenTag() {
        return "Feedback View";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setChild(true);
        shouldBlockTimer(true);
        titleView = view.findViewById(R.id.title);
        feedbackInput = view.findViewById(R.id.text_feedback);
        // The input stays hidden until startComposing shows it.
        feedbackInput.setVisibility(View.GONE);
        composeButton = view.findViewById(R.id.btn_compose);

        composeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startComposing();
            }
        }));

        AppCompatImageButton back = view.findViewById(R.id.back);

        back.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        }));


        titleView.setText(getString(R.string.feedback));
        sendButton = view.findViewById(R.id.btn_send_feedback);
        sendButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only act while the send container is visible; startComposing shows it,
                // while showProgress and hideProgress hide it.
                if (sendContainer.getVisibility() == View.VISIBLE) {

                    if (SoftKeyboardManager.getInstance().isShown()) {
                        SoftKeyboardManager.getInstance().hide(feedbackInput);
                    }

                    String feedbackString = feedbackInput.getText().toString().trim();

                    if (!feedbackString.isEmpty()) {
                        log.debug("LENGTH", "feedback:: " + feedbackString.trim().length());
                        // The limit is checked on the text before spaces are collapsed, so
                        // repeated spaces count toward it.
                        if (feedbackString.trim().length() > maxLength) {
                            ToastHelper.showShortToast(getContext(), getContext().getString(R.string.feedback_message_limit_alert));
                        } else {
                            // Runs of spaces shrink to one, e.g. "good   app" becomes "good app";
                            // tabs and newlines are left as they are.
                            String formattedFeedbackString = feedbackString.replaceAll(" +", " ");

                            sendFeedback(formattedFeedbackString);
                        }
                    } else {
                        // Empty or whitespace-only text opens a dialog whose OK button only closes
                        // it; the dialog is kept in alertDialog so it can be dismissed later.
                        SoftKeyboardManager.getInstance().hide(feedbackInput);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getResources().getString(R.string.empty_feedback_message))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        }));

        recyclerView = view.findViewById(R.id.recycler);
        sendContainer = view.findViewById(R.id.send_feedback_container);
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.no_item_container);

        // Must come after the views above are found, because requestLatestFeedback calls
        // showProgress, which changes sendContainer, recyclerView and progressView.
        setupRecyclerView();
        applyOrientationLayout();
        requestLatestFeedback();
        setupKeyListener();

        // A back key on the input is consumed and handed back to the root view's listener, which
        // also takes focus, so a later back press goes through handleBack.
        feedbackInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent event) {
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    setupKeyListener();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The first page of messages comes back through handleFeedbackMessages.
     */
    private void requestLatestFeedback() {
        showProgress();
        FeedbackApi request = new FeedbackApi();
        executeTask(request.getExploreMessages());
    }

    /**
     * The result comes back as a SendFeedbackResponse in handleSendResponse.
     */
    private void sendFeedback(String feedbackText) {
        showProgress();
        FeedbackApi request = new FeedbackApi();
        executeTask(request.postMessage(feedbackText));
    }

    @Override
    public void onErrorResponse(ErrorResponse response) {
        String errorCode = response.errorCode;
        super.onErrorResponse(response);
        // The adapter's loading state is cleared on any error.
        if (adapter != null) {
            adapter.removeItem(null);
            adapter.clearLoading();
        }

        // With messages already listed, the screen returns to list mode; with no adapter, the user
        // is sent to compose mode. An adapter holding zero items matches neither branch, so
        // nothing else changes.
        if (adapter != null && adapter.getItems().size() > 0) {
            setComposeVisible(true);
        } else if (adapter == null) {
            startComposing(); // make the user to enter something in case of error and empty list
        }
    }

    private void appendMessages(List<FeedbackMessage> messages) {
        adapter.addItems(messages);
    }

    /**
     * True means list mode, with the compose button shown and the send button hidden; false is the
     * compose-mode layout.
     */
    public void setComposeVisible(boolean visible) {
        if (visible) {
            composeButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            composeButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void handleBack() {
        SoftKeyboardManager.getInstance().hide(getView());

        // Back while composing returns to the list; back from the list starts the exit animation.
        if (isComposing) {

            isComposing = false;

            // request and show recent messages
            if (adapter != null) {
                // Old items are cleared because handleFeedbackMessages appends to an existing
                // adapter, so the reloaded page would otherwise repeat them.
                adapter.clearMessages();
                requestLatestFeedback();
            } else {
                // show the empty state
                showEmptyState();
            }

        } else {
            GameConvoScreen.getInstance().showAnimationOverlay();
            getAnimationViewModel().prepareExitAnimation();
        }
    }

    /**
     * The root listener consumes every key except volume presses (ACTION_DOWN), which pass
     * through; back acts on release, not on press.
     */
    private void setupKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                        handleBack();
                        return true;
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (i == KeyEvent.KEYCODE_VOLUME_DOWN || i == KeyEvent.KEYCODE_VOLUME_UP)) {
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboardManager.getInstance().hide(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        // A user who left while composing is put back into compose mode, with the input and
        // keyboard shown again.
        if (isComposing) {
            startComposing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog shown before the pause, such as the thank-you message, is dismissed when the
        // screen resumes.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    private void showMessageDialog(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(message))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }

    public void setupRecyclerView() {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Built with the parent fragment's activity, so this fragment must be nested inside
        // another fragment when its view is created.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentFragment().getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);

    }

    @Override
    public void onSuccessfulResponse(Object response) {

        if (response instanceof FeedbackMessagesResponse) {
            handleFeedbackMessages((FeedbackMessagesResponse) response);
        } else if (response instanceof SendFeedbackResponse) {
            handleSendResponse((SendFeedbackResponse) response);
        }
    }

    public void handleFeedbackMessages(FeedbackMessagesResponse response) {
        // A null response, or one arriving while the user is composing, only re-enters compose
        // mode and its contents are ignored.
        if (response == null || isComposing) {
            startComposing();
            return;
        }

        // Saved so onRetry can ask for the next page.
        searchParams = response.getSearchParams();

        List<FeedbackMessage> feedbackMessages = response.getMessages();
        if (feedbackMessages != null && feedbackMessages.size() > 0) {
            titleView.setText(getString(R.string.feedback));
            feedbackInput.setVisibility(View.GONE);
            // The first non-empty page creates the adapter, and later pages are appended to it.
            if (adapter == null) {
                createAdapter(response.getMessages());
            } else {

                appendMessages(response.getMessages());
                adapter.removeItem(null);
                adapter.clearLoading();
            }
            setComposeVisible(true);
            hideProgress();
        } else {

            // An empty page with no adapter leaves nothing to show, so compose mode opens; with an
            // adapter it only marks the end of the list.
            if (adapter == null) {
                // cannot scroll more than 0... so enter compose mode
                startComposing();
            } else {
                adapter.setNoMore(true);
            }
        }
    }

    public void handleSendResponse(SendFeedbackResponse response) {
        SoftKeyboardManager.getInstance().hide(feedbackInput);

        // Only a response that carries the created message updates the list; otherwise the
        // keyboard and progress view are simply hidden.
        if (response != null && response.getMessage() != null) {
            if (adapter == null) {
                // A first send with no list yet creates an empty adapter so the new message has a
                // place to go.
                createAdapter(new ArrayList<FeedbackMessage>());
            }
            titleView.setText(getString(R.string.feedback));
            adapter.addMessage(response.getMessage());
            // The new message is expected at position 0, so the list scrolls to the top to show
            // it.
            recyclerView.smoothScrollToPosition(0);
            feedbackInput.setText("");
            setComposeVisible(true);
            isComposing = false;
            // Ends paging after a send and ends compose mode, so the list stays as it is until it
            // is reloaded.
            adapter.setNoMore(true);
            adapter.clearLoading();
            showMessageDialog(R.string.feedback_thanks);
        }

        hideProgress();
    }

    public void createAdapter(List<FeedbackMessage> feedbackMessages) {
        // This fragment is passed as the adapter's RetryListener, so the list calls onRetry to
        // load more.
        adapter = new FeedbackAdapter(recyclerView, feedbackMessages, this, getParentFragment().getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onRetry() {
        // Ignored once the fragment is detached; any running task is cancelled before the next
        // page is requested.
        if (!isAdded())
            return;
        cancelTask();
        if (searchParams != null) {
            FeedbackApi request = new FeedbackApi();

            FeedbackRequest feedbackRequest = new FeedbackRequest();
            // Only the saved pagination params are copied into the page request.
            feedbackRequest.setPaginationParams(searchParams.getPaginationParams());

            executeTask(request.getExploreMessagesPage(feedbackRequest));
        }
    }

    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);

        sendContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        setComposeVisible(true);
        titleView.setText(getString(R.string.feedback));
    }

    public void startComposing() {
        isComposing = true;
        emptyView.setVisibility(View.GONE);

        sendContainer.setVisibility(View.VISIBLE);
        feedbackInput.setVisibility(View.VISIBLE);
        feedbackInput.requestFocus();
        SoftKeyboardManager.getInstance().show(feedbackInput);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        setComposeVisible(false);
        titleView.setText(getString(R.string.leave_feedback));
    }

    @Override
    public void showProgress() {
        // The send container is hidden as well, so the compose area disappears while a request
        // runs.
        sendContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // The list becomes visible even when it is empty, and the send container stays hidden.
        sendContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLandscape() {
        // Input width is 95% of screen width and container height is 32% of screen height,
        // truncated; e.g. 2000x1000 gives width 1900 and height 320. In landscape the input height
        // is left unchanged.
        int width = (int) ((float) getScreenSize()[0] * 0.95f);
        int height = (int) ((float) getScreenSize()[1] * 0.32f);

        ViewGroup.LayoutParams mLayoutParams = sendContainer.getLayoutParams();
        mLayoutParams.height = height;
        sendContainer.setLayoutParams(mLayoutParams);

        ViewGroup.LayoutParams mLayoutParamsSend = feedbackInput.getLayoutParams();
        mLayoutParamsSend.width = width;
        feedbackInput.setLayoutParams(mLayoutParamsSend);
    }

    @Override
    public void onPortrait() {
        int width = (int) ((float) getScreenSize()[0] * 0.95f);
        int height = (int) ((float) getScreenSize()[1] * 0.32f);

        ViewGroup.LayoutParams mLayoutParams = sendContainer.getLayoutParams();
        mLayoutParams.height = height;
        sendContainer.setLayoutParams(mLayoutParams);

        ViewGroup.LayoutParams mLayoutParamsSend = feedbackInput.getLayoutParams();
        // Unlike landscape, portrait also gives the input the container's height.
        mLayoutParamsSend.height = height;
        mLayoutParamsSend.width = width;
        feedbackInput.setLayoutParams(mLayoutParamsSend);
    }

}
