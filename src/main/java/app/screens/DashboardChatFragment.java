/*
 * Runs the dashboard's chat panel: a scrolling text log of the user's messages and image replies,
 * a text box with a send button, and a header with the profile, score and rank badge. Typed text
 * (sendMessage) and recognized speech (onRecognized, called back by the
 * SpeechRecognitionController in menu) both go to the hosting DashboardActivity through
 * sendVoiceInputWithPayload and are added to the log. The panel switches between a collapsed state
 * (log 1 px high, landscape status) and an expanded state (full height, portrait status), and the
 * static chatExpanded records which one is active. When the arguments carry extra.from.convo, a
 * WatchTimer measures viewing time, reward claims go through the RewardPresenter, and watch stats
 * are reported in onDestroy. Views are looked up in onViewCreated, and menu is created there too,
 * so calls that use either need that step done first.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.CorellaResponse;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.imageGenerate.StatusPayload;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.reward.RewardItem;
import com.belvilio.kai.corella.responses.SingleContentResponse;
import com.belvilio.kai.corella.responses.reward.RewardAnnouncementResponse;
import com.belvilio.kai.corella.responses.reward.RewardResponse;
import com.belvilio.kai.game.DialogueUtils;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.speech.cloud.SpeechService;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.utils.RequestDispatcher;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.belvilio.kai.ui.views.MyRecyclerView;
import com.belvilio.kai.ui.views.StrokeAppCompatTextView;
import com.belvilio.kai.utils.InterruptionManager;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import app.prefs.AppPreferences;
import app.resources.SpeechRecognitionController;
import app.speech.Phrases;
import app.ui.adapters.BaseListAdapter;
import app.ui.adapters.ConversationAdapter;
import app.ui2.LogoutFragment;
import app.util.ContentUtils;
import app.util.RewardPresenter;
import app.util.SoundEffects;
import app.util.WatchTimer;
import app.viewmodels.ChannelSearchViewModel;
import app.viewmodels.SearchResultViewModel;
import app.image.ImageLoadListener;

import java.util.Calendar;
import java.util.Objects;

public class DashboardChatFragment extends BaseScoreFragment implements View.OnClickListener, SpeechRecognitionController.RecognitionCallback, MyRecyclerView.LoadMoreListener, BaseListAdapter.OnItemClickListener, RewardPresenter.RewardListener {

    /**
     * Static, so the value outlives this instance and other classes can read it; onClick sets it
     * when the profile switcher is opened.
     */
    public static boolean profileOpened = false;
    /**
     * Static flag shared by all instances. expandChat, startConversation, showRewardView and
     * showChatLayout set it; collapseChat and showLogPanel clear it; onPause reads it.
     */
    public static boolean chatExpanded = false;
    /**
     * Created in initMenu during onViewCreated and released in onDestroy. Panel changes pause and
     * resume it.
     */
    public SpeechRecognitionController menu;
    /**
     * Only showRewardView sets this to true. expandChat and showLogPanel clear it.
     */
    public boolean rewardShown = false;
    /**
     * The dispatcher wraps a Handler tied to the looper of the thread that builds the fragment.
     * onDestroy shuts it down.
     */
    private final RequestDispatcher uiHandler = new RequestDispatcher(new Handler());
    /**
     * Holds the last keyboard state that checkKeyboardVisibility saw, so expandForKeyboard and
     * collapseKeyboardLayout act only when the state changes. The portrait padding code also reads
     * it.
     */
    boolean keyboardShown = false;
    /**
     * resetChatLog replaces this with a new empty builder. The visible log text is kept in
     * chatLog.
     */
    SpannableStringBuilder chatText = new SpannableStringBuilder("");
    /**
     * logWindowInsets stores the latest side insets here so expandChat can apply landscape padding
     * again later.
     */
    int leftInset = 0;
    int rightInset = 0;
    /**
     * logWindowInsets overwrites this. showImage and the padding code choose their branch from it.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Set only in onCreate, and only when isFromConversation is true. It is read by finish,
     * claimReward and setNewFavorite.
     */
    Content conversation;
    private ImageView crossImage;
    /**
     * Stays -1 until the first refreshProfile call records the active profile's id.
     */
    private long profileId = -1;
    private ImageView scoreBadgeImage;
    private StrokeAppCompatTextView scoreBadgeText;
    private ImageView scoreImage;
    private StrokeAppCompatTextView scoreText;
    private View rewardContainer;
    private RewardPresenter rewardManager;
    /**
     * The InterruptionManager timezone seen last. A welcome check runs only when the current zone
     * differs from it.
     */
    private InterruptionManager.Timezone lastTimezone;
    private TextView chatLog;
    private ScrollView chatScroll;
    private ImageView profileImage;
    private StrokeAppCompatTextView profileName;
    private ImageLoadListener imageLoader;
    private SearchResultViewModel chatViewModel;
    private ChannelSearchViewModel contentViewModel;
    private MyRecyclerView recycler;
    private LinearLayout chatBox;
    private LinearLayout chatLayout;
    private ProgressBar loadingBar;
    private EditText inputField;
    private ProgressBar waitingProgress;
    private GridLayoutManager layoutManager;
    private ConversationAdapter chatAdapter;
    private ImageView learningPathImage;
    private AppCompatImageButton sayThatAgainButton;
    /**
     * Holds a result that the "say that again" button can replay. handleResult clears it first and
     * sets it again only for responses that are not blocked and not find, answer or ambiguous.
     */
    private CorellaResultBean pendingResult;
    /**
     * Created only for conversation screens, so every use of it is behind isFromConversation.
     */
    private WatchTimer watchTimer;
    /**
     * Observes the chat view model's search results. A payload is cast to CorellaResultBean and
     * handed to handleResult, and an error shows a toast with its code and URL.
     */
    private final Observer<ViewModelBaseResponse> resultObserver = new Observer<ViewModelBaseResponse>() {
        @Override
        public void onChanged(@Nullable ViewModelBaseResponse viewModelResponse) {
            // A payload wins over an error. If both are null, nothing happens.
            if (viewModelResponse.response != null) {
                handleResult((CorellaResultBean) viewModelResponse.response);
            } else if (viewModelResponse.errorResponse != null) {
                ErrorResponse errorResponse = viewModelResponse.errorResponse;
                showErrorToast(errorResponse.errorCode, errorResponse.requestUrl);
            }
        }
    };
    /**
     * The profile id seen at the last visible transition. It starts at -1, so the first visible
     * call with an active profile registers the reward listener.
     */
    private long lastUserId = -1;
    /**
     * Filled from the extra.welcome.speech argument in onCreate. onActivityCreated clears it after
     * recording the timezone.
     */
    private boolean welcomeSpeech = false;
    private String welcomeText = null;
    /**
     * Observes the content view model and forwards every emission to handleSingleContent.
     */
    private final Observer<ViewModelBaseResponse> responseObserver = response -> handleSingleContent(response);
    /**
     * The first refreshProfile only records the profile id. Later calls clear the log when the id
     * changes.
     */
    private boolean firstProfileLoad = true;

    private MaterialCardView speakButton;
    private AppCompatImageView sendImage;
    private ConstraintLayout menuContainer;
    private ConstraintLayout logContainer;
    private AppCompatImageView closeButton;
    /**
     * A single listener instance is kept so that the same reference can be added in onViewCreated
     * and removed in onDestroyView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = this::checkKeyboardVisibility;

    private void setWelcomeMessage() {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Chooses the dialogue key from the hour of day: 0 to 4 uses midnight, 5 to 7 morning, 22
        // and 23 night, and every other hour uses WELCOME. For example, hour 21 passes every range
        // test and falls to the final else.
        if(currentHour < 5)
        {
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME_MIDNIGHT");
        }else if(currentHour>=5 && currentHour < 8){
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME_MORNING");
        }else if(currentHour>= 8 && currentHour < 12){
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME");
        }else if(currentHour>=12 && currentHour <=17){
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME");
        }else if(currentHour>17 && currentHour <= 18){
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME");
        }else if(currentHour > 18 && currentHour <= 20){
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME");
        }else if(currentHour >= 22){
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME_NIGHT");
        }else{
            welcomeText = DialogueUtils.pickRandomAudio("WELCOME");
        }


    }

    /**
     * Collapses the panel. It shrinks the log container to 1 px, hides the chat box, close button
     * and log, resumes recognition, hides the keyboard, enables sending again, reports landscape
     * status, scrolls to the end, puts back the collapsed-mode touch handling and clears the side
     * padding.
     */
    private void collapseChat() {
        chatExpanded = false;
        // The height is set to 1 px rather than hiding the container. onConfigurationChanged
        // applies the same 1 px again while the chat box is gone.
        logContainer.getLayoutParams().height = 1;
        logContainer.requestLayout();

        chatBox.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        chatLog.setVisibility(View.GONE);

        // Expanding paused recognition through resetDashboardState, so collapsing turns it back
        // on.
        menu.resume();

        // Closes the soft keyboard for the window that holds menuContainer.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(menuContainer.getWindowToken(), 0);

        enableSendButtonOnUi();

        // The payload is serialized to a JSON string with Gson. It is the counterpart of
        // expandChat's (true, "portrait") payload.
        StatusPayload statusPayload = new StatusPayload(false, "landscape_left");
        Gson gson = new Gson();
        String json = gson.toJson(statusPayload);
        getDashboardActivity().setOrientationStatus(json);

        // The 500 ms delay lets the new height be laid out before the scroll runs.
        chatScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatScroll.fullScroll(View.FOCUS_DOWN);
            }
        }, 500);

        // Returns the log to non-selectable mode, where touching it expands the chat.
        setupTouchListeners();
        resetChatPadding();
    }


    /**
     * The bundle carries the flags read later: extra.from.convo, extra.from.minigame,
     * extra.parental, extra.welcome.speech and extra.convo.content.
     */
    public static DashboardChatFragment newInstance(Bundle extras) {
        DashboardChatFragment fragment = new DashboardChatFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Loads the active profile's icon and name into the header, and clears the chat log when the
     * profile changes. For example, a first call with id 7 only records 7; a later call with id 9
     * records 9 and clears the log; a further call with id 9 changes nothing.
     */
    private void refreshProfile() {
        Profile activeProfile = diManager.getPreferences().getActiveProfile();
        if (activeProfile != null) {
            diManager.getImageLoader().loadImage(activeProfile.getProfileIconUrl(), profileImage, R.color.score_dashboard_background);
            profileName.setText(activeProfile.getName());
            if (profileId != activeProfile.getId() && !firstProfileLoad) {
                profileId = activeProfile.getId();
                resetChatLog();
            }
            if (firstProfileLoad) {
                firstProfileLoad = false;
                profileId = activeProfile.getId();
            }
        }
    }

    /**
     * Shows the score and the rank badge. The badge uses the reward's title and icon, or a blank
     * title with the default icon when there is no reward or no title. Visibility is changed only
     * when recognition is not listening and the screen is not a conversation; otherwise the views
     * keep their current visibility.
     */
    private void refreshScore() {
        scoreText.setText(String.valueOf(rewardManager.getScore()));
        RewardItem rewardItem = rewardManager.loadReward();
        if (rewardItem != null) {
            if (!TextUtils.isEmpty(rewardItem.rankTitle)) {
                scoreBadgeText.setText(rewardItem.rankTitle);
                diManager.getImageLoader().loadImage(rewardItem.rankIcon, scoreBadgeImage, R.drawable.ic_user_rank);
            } else {
                scoreBadgeText.setText("");
                scoreBadgeImage.setImageResource(R.drawable.ic_user_rank);
            }
        } else {
            scoreBadgeText.setText("");
            scoreBadgeImage.setImageResource(R.drawable.ic_user_rank);
        }

        // The score views are only shown when not listening and not inside a conversation
        if (!menu.isListening() && !isFromConversation()) {
            scoreImage.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.VISIBLE);
            scoreBadgeImage.setVisibility(View.VISIBLE);

            // The badge text is hidden when the title was left blank above.
            if (TextUtils.isEmpty(scoreBadgeText.getText())) {
                scoreBadgeText.setVisibility(View.GONE);
            } else {
                scoreBadgeText.setVisibility(View.VISIBLE);
            }

            // This overrides the VISIBLE set a few lines earlier, so a score of 0 leaves the score
            // text hidden while the score icon stays visible.
            if (rewardManager.getScore() > 0) {
                scoreText.setVisibility(View.VISIBLE);
            } else {
                scoreText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null result is ignored, which also covers onClick replaying when nothing is pending.
     * Blocked text and find, answer or ambiguous responses leave pendingResult null. Any other
     * response becomes pending so that onBecameVisible can offer the replay button.
     */
    private void handleResult(CorellaResultBean result) {

        if (result == null) return;
        pendingResult = null;

        CorellaResponse response = result.getCorellaResponse();
        result.getContentStorage();

        if (response.isBlockedText()) {
            DialogueUtils.getNotFoundConfirmAudio();
        } else if (response.isFindContent() || response.isFindAnswer() || response.isAmbiguousContent()) {
            TextUtils.isEmpty(response.getAudio());
            return;
        } else {

            pendingResult = result;

            TextUtils.isEmpty(response.getAudio());
        }

    }

    private void welcomeIfNeeded() {
        if (!diManager.getPreferences().isSignUp() && !welcomeSpeech) {
            setWelcomeMessage();
            welcomeText = null;
        }
    }


    /**
     * Whitespace-only input is ignored. Otherwise the method stops the character's talking and
     * animation, pauses recognition, sends the text with payload 1, adds it to the log, logs a
     * speech-to-text stat with the current time, clears the field and disables sending.
     */
    private void sendMessage() {

        if (inputField.getText() == null || inputField.getText().toString().trim().equals("")) {
            return;
        }

        getDashboardActivity().stopFrogTalking();
        getDashboardActivity().stopTalkingAnimation();

        menu.pause();
        String userMessage = inputField.getText().toString();
        // Each run of line breaks becomes a literal backslash followed by n. For example,
        // "hi\r\nthere" becomes hi\nthere as two visible characters, and "a\n\nb" collapses to
        // a\nb.
        userMessage = userMessage.replaceAll("(\\r|\\n|\\r\\n)+", "\\\\n");
        getDashboardActivity().sendVoiceInputWithPayload(userMessage,1);

        // The field is read again here, before it is cleared below, so the log shows the original
        // text with real line breaks, not the converted form.
        appendUserMessage(inputField.getText().toString());
        KaiUserStatIntentService.startLogSpeechToText(getActivity(), System.currentTimeMillis(), inputField.getText().toString(), false);
        inputField.setText("");

        // Sending stays disabled until enableSendButtonOnUi runs, which happens in onResume and
        // collapseChat.
        disableSendButton();
    }

    private void scrollAfterMessage() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Adds a labelled image reply to the log. Removing the transformation method makes the text
     * view show the appended spans as they are.
     */
    private void appendMiloReply(Drawable drawable) {
        chatLog.setTransformationMethod(null);

        // The image span covers only the first of the two spaces; the second space trails the
        // image.
        SpannableString ss = new SpannableString("  ");
        ss.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        chatLog.append("\n\n");
        SpannableString you = new SpannableString("Milo:");
        // The bold span covers 0 to 5, the full length of the label.
        you.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chatLog.append(you);
        chatLog.append(" ");
        chatLog.append("\n");
        chatLog.append(ss);

        // Scrolls after 300 ms so the appended image has been laid out.
        chatScroll.postDelayed(this::scrollAfterMessage, 300);
    }

    /**
     * claimReward runs this on the UI thread. It marks the panel expanded, clears the log and
     * silences recognition and speech.
     */
    private void startConversation() {
        chatExpanded = true;
        resetChatLog();
        resetDashboardState();
    }

    private void setCrossVisible(boolean visible) {
        if (visible)
            crossImage.setVisibility(View.VISIBLE);
        else
            crossImage.setVisibility(View.GONE);
    }

    /**
     * Returning true consumes every touch, so the collapsed scroll view neither scrolls nor passes
     * touches on.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Runs for every touch event on the log and expands the chat. Returning false lets the event
     * continue to the log's own handling, including its click listener.
     */
    private boolean openLogOnTouch(View v, MotionEvent event) {
        expandChatOnUi();
        return false;
    }

    /**
     * Restores the enabled look: button colors, input tint and hint color, and the send button
     * shown in place of the waiting spinner. requireNonNull throws if the background resource
     * cannot be loaded.
     */
    private void enableSendButton() {
        speakButton.setEnabled(true);
        inputField.setEnabled(true);
        speakButton.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.send_button_background));
        sendImage.getDrawable().setTint(ContextCompat.getColor(requireContext(), R.color.cpb_white));

        Drawable d = ContextCompat.getDrawable(requireContext(), R.drawable.speech_edittext_background);

        Objects.requireNonNull(d);

        // mutate gives this view its own drawable state, so the tint does not change other users
        // of the same resource.
        Drawable mutableDrawable = d.mutate();
        DrawableCompat.setTint(mutableDrawable, ContextCompat.getColor(requireContext(), R.color.speech_text_bubble_background));
        inputField.setBackground(mutableDrawable);
        inputField.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.hint_color));
        speakButton.setVisibility(View.VISIBLE);
        waitingProgress.setVisibility(View.GONE);
    }

    /**
     * Returning false leaves normal scrolling in place once the chat is expanded and the log is
     * selectable.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return false;
    }

    private static boolean ignoreLogTouch(View v, MotionEvent event) {
        return false;
    }

    private void scrollAfterExpand() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Expands the panel. It fills the log container to full height, shows the chat box, close
     * button and log, silences recognition and speech, hides the keyboard, scrolls to the end,
     * makes the log selectable, reports portrait status and sets padding for the orientation.
     */
    private void expandChat() {
        chatExpanded = true;
        rewardShown = false;
        logContainer.getLayoutParams().height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        logContainer.requestLayout();

        chatBox.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        chatLog.setVisibility(View.VISIBLE);

        resetDashboardState();

        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(menuContainer.getWindowToken(), 0);

        chatScroll.postDelayed(this::scrollAfterExpand, 500);

        enableChatSelection();

        StatusPayload statusPayload = new StatusPayload(true, "portrait");
        Gson gson = new Gson();
        String json = gson.toJson(statusPayload);

        getDashboardActivity().setOrientationStatus(json);
        getDashboardActivity().stopAllSpeech();

        // Landscape uses the insets last stored by logWindowInsets. Portrait leaves the padding
        // alone while the keyboard is up, because expandForKeyboard then makes the layout fit
        // system windows.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyChatPadding(leftInset, rightInset);
        }else {
            if (!keyboardShown) {
                resetChatPadding();
            }
        }
    }

    /**
     * Called from onDestroy for conversations only. It stops the timer, stamps the content with
     * the start time and watched seconds, logs the watch, syncs content actions, copies the
     * pending favorite into favorite and tells the activity the content changed.
     */
    private void finish() {
        watchTimer.stop();
        conversation.setLastWatchedAt(watchTimer.getCreatedAt());
        conversation.setWatchDuration(watchTimer.getWatchSeconds());

        KaiUserStatIntentService.startLogContentWatch(getActivity(), watchTimer.getCreatedAt(), conversation);
        KaiContentActionIntentService.syncContentAction(getActivity(), conversation);

        conversation.setFavorite(conversation.getNewFav());
        getDashboardActivity().onContentUpdated(conversation);
    }

    /**
     * The counterpart of showRewardView. It hides the profile, score and badge views and makes
     * them non-clickable, hides the reward container, resumes recognition, asks the activity to
     * zoom in and shows the log container.
     */
    private void showLogPanel() {
        chatExpanded = false;
        rewardShown = false;

        scoreBadgeImage.setClickable(false);
        scoreImage.setClickable(false);
        profileImage.setClickable(false);

        scoreBadgeText.setVisibility(View.GONE);
        scoreBadgeImage.setVisibility(View.GONE);
        scoreText.setVisibility(View.GONE);
        scoreImage.setVisibility(View.GONE);

        hideProgress();
        profileName.setVisibility(View.GONE);
        profileImage.setVisibility(View.GONE);
        rewardContainer.setVisibility(View.GONE);

        menu.resume();
        getDashboardActivity().zoomIn();
        logContainer.setVisibility(View.VISIBLE);
    }

    private void scrollAfterKeyboardHide() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
    }

    public void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Progress is hidden for every emission. Only a SingleContentResponse payload opens content,
     * together with the security flag, and any other payload type is ignored. An error ends the
     * busy state and shows a toast.
     */
    private void handleSingleContent(ViewModelBaseResponse response) {
        hideProgress();

        if (response.response != null) {
            if (response.response instanceof SingleContentResponse) {
                SingleContentResponse singleContentResponse = (SingleContentResponse) response.response;
                getDashboardActivity().openConvoContent(singleContentResponse.getKaiContent(), isSecurityEnabled());
            }
        } else if (response.errorResponse != null) {
            getDashboardActivity().sendBusyStop();
            ErrorResponse errorResponse = response.errorResponse;
            showErrorToast(errorResponse.errorCode, errorResponse.requestUrl);
        }
    }

    /**
     * The dismiss callback for the score notification opened from the score icon.
     */
    private void onContentRewardDismissed() {
        getDashboardActivity().showScoreInfoFragment();
    }

    /**
     * The dismiss callback for the certificate achievement screen. It opens the certificate list
     * with extra.parental set to false.
     */
    private void openRewardScreen() {
        Bundle extras = new Bundle();
        extras.putBoolean("extra.parental", false);
        getDashboardActivity().showCertificateListFragment(extras);
    }

    private void scrollAfterConfigChange() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Only the IME "go" action sends, and it returns true to consume the action. Other actions get
     * false and keep their default handling.
     */
    private boolean onEditorSend(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            sendMessage();
            return true;
        }
        return false;
    }

    private void checkKeyboardVisibility() {
        Rect r = new Rect();
        menuContainer.getWindowVisibleDisplayFrame(r);
        int screenHeight = menuContainer.getHeight();
        // For example, a container 2000 px high with a visible frame bottom of 1400 gives 600 px,
        // which is above 300 (15%), so the keyboard counts as shown.
        int keypadHeight = screenHeight - r.bottom;

        // More than 15% of the height covered means the soft keyboard is shown
        if (keypadHeight > screenHeight * 0.15) {
            expandForKeyboard();
        } else {
            collapseKeyboardLayout();
        }
    }

    /**
     * Each message starts after a blank line, then the label, a space and the text.
     */
    private void appendMessagePair(SpannableString you, SpannableString message) {

        chatLog.append("\n \n");
        chatLog.append(you);
        chatLog.append(" ");
        chatLog.append(message);
    }

    /**
     * Focus moves to the input only when the chat box is visible.
     */
    private void scrollAndFocus() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
        if (chatBox.getVisibility() == View.VISIBLE) inputField.requestFocus();
    }

    /**
     * Shows the profile and reward header instead of the log and sets both chatExpanded and
     * rewardShown. The badge views are made visible only when a reward with a rank title exists;
     * otherwise they keep their current state. It then applies the score state, silences
     * recognition and speech, ends the busy state and asks the activity to zoom out.
     */
    private void showRewardView() {
        chatExpanded = true;
        rewardShown = true;

        RewardItem item = rewardManager.loadReward();
        if (item != null) {
            if (!TextUtils.isEmpty(item.rankTitle)) {
                scoreBadgeImage.setVisibility(View.VISIBLE);
                scoreBadgeText.setVisibility(View.VISIBLE);
            }
        }

        scoreBadgeImage.setClickable(true);
        scoreImage.setClickable(true);
        profileImage.setClickable(true);

        scoreText.setVisibility(View.VISIBLE);
        scoreImage.setVisibility(View.VISIBLE);
        profileName.setVisibility(View.VISIBLE);
        profileImage.setVisibility(View.VISIBLE);
        logContainer.setVisibility(View.GONE);
        rewardContainer.setVisibility(View.VISIBLE);

        applyScoreState();
        resetDashboardState();
        getDashboardActivity().sendBusyStop();
        getDashboardActivity().zoomOut();
    }

    private void scrollAndFocusLater() {
        chatScroll.fullScroll(View.FOCUS_DOWN);
        if (chatBox.getVisibility() == View.VISIBLE) inputField.requestFocus();
    }

    private void showLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the panel expanded, silences recognition and speech, and shows the log container
     * without changing its height.
     */
    private void showChatLayout() {
        chatExpanded = true;
        resetDashboardState();
        logContainer.setVisibility(View.VISIBLE);
    }

    private void initMenu(View view) {
        new StringBuilder().append("Here is the language: ").append(AppPreferences.getInstance().getLanguageSelection());
        // Builds the recognizer with this fragment as both owner and callback, plus the
        // menuContainer and returnText views from the inflated layout.
        menu = new SpeechRecognitionController(this, null, view.findViewById(R.id.menuContainer), view.findViewById(R.id.returnText), this);
    }

    /**
     * Shows the replay button only when a result is pending and ContentUtils.isSafeResponse
     * accepts its response. Otherwise the button is hidden.
     */
    @Override
    public void onBecameVisible() {
        if (pendingResult != null && sayThatAgainButton != null) {
            if (ContentUtils.isSafeResponse(pendingResult.getCorellaResponse()))
                sayThatAgainButton.setVisibility(View.VISIBLE);
            else
                sayThatAgainButton.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes image bytes and scales the drawable before adding it as a reply. Because the append
     * is posted through runOnUiThread, this can be called from any thread.
     */
    public void showImage(byte[] image_file) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image_file, 0, image_file.length);

        Drawable d = new BitmapDrawable(getResources(), bitmap);
        float originalWidth = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The target width is the screen width minus 100 px in portrait, or the screen height
            // minus 100 px in landscape, both taken from system display metrics.
            originalWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 100;
        } else {
            originalWidth = Resources.getSystem().getDisplayMetrics().heightPixels - 100;
        }

        // For example, in portrait with a screen 1080 px wide the target is 980. An 800 by 400
        // image is narrower, so the width becomes 700, and the aspect ratio of 2 gives a height of
        // 350.
        if (originalWidth > d.getIntrinsicWidth())
            originalWidth = d.getIntrinsicWidth() - 100;

        float aspectRatio = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
        int newHeight = (int) (originalWidth / aspectRatio);

        String message = "Screen Width: " + Resources.getSystem().getDisplayMetrics().widthPixels + "\n" +
                "Screen Height: " + Resources.getSystem().getDisplayMetrics().heightPixels + "\n" +
                "New Width: " + (int) originalWidth + "\n" +
                "New Height: " + newHeight;

        d.setBounds(0, 0, (int) originalWidth, newHeight);

        getDashboardActivity().runOnUiThread(() -> appendMiloReply(d));
    }

    /**
     * Works only for conversations. It marks the activity busy, stops speech, resets the panel on
     * the UI thread and submits the watch. A reward announcement ends in runFlowDone when its
     * display finishes, and an error goes straight to runFlowDone. Both paths end the busy state
     * through onRewardFlowDone.
     */
    public void claimReward() {

        if (isFromConversation()) {
            getDashboardActivity().sendBusyStart();
            getDashboardActivity().stopAllSpeech();
            getDashboardActivity().runOnUiThread(this::startConversation);

            rewardManager.submitWatch(conversation, new RewardPresenter.RewardListener() {
                @Override
                public void onReward(RewardResponse response) {
                    rewardManager.showReward((RewardAnnouncementResponse) response, getDashboardActivity(), diManager, this::runFlowDone);
                }

                @Override
                public void onError(String message) {
                    runFlowDone();
                }

                private void runFlowDone() {
                    onRewardFlowDone();
                }
            });
        }

    }

    /**
     * Colors the bold "You:" label and the whole message with the same color. The spans are
     * exclusive, so the message must not be empty; the callers in this class pass only non-blank
     * text.
     */
    void appendUserMessage(String userMessage) {
        SpannableString you = new SpannableString("You:");
        you.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        you.setSpan(new ForegroundColorSpan(Color.parseColor("#42CB6B")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString message = new SpannableString(userMessage);
        message.setSpan(new ForegroundColorSpan(Color.parseColor("#42CB6B")), 0, userMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        appendMessage(you, message);
    }

    /**
     * Sends the same (false, "landscape_left") status as collapseChat.
     */
    void sendLandscapeStatus() {
        StatusPayload statusPayload = new StatusPayload(false, "landscape_left");
        Gson gson = new Gson();
        String json = gson.toJson(statusPayload);
        getDashboardActivity().setOrientationStatus(json);

    }

    public void showRewardOnUi() {
        getDashboardActivity().runOnUiThread(this::showRewardView);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // When the fragment becomes visible, it re-registers the reward listener if the profile
        // changed, records the profile id, refreshes the header, resumes recognition and restarts
        // the watch timer for conversations. A change of timezone triggers the welcome check. When
        // the chat box is hidden, the activity is locked to sensor landscape.
        if (isVisible) {
            if (diManager.getPreferences().getActiveProfile() != null && lastUserId != (diManager.getPreferences().getActiveProfile().getId())) {
                rewardManager.setListener(this);
            }
            if (diManager.getPreferences().getActiveProfile() != null) {
                lastUserId = diManager.getPreferences().getActiveProfile().getId();
            }

            refreshProfile();
            menu.resume();
            refreshScore();

            if (isFromConversation()) {
                watchTimer.start();
            }

            DashboardActivity activity = getDashboardActivity();
            if (activity != null) {
                InterruptionManager interruptionManager = activity.getInterruptionManager();
                InterruptionManager.Timezone currentZone = interruptionManager.getCurrentTimezone();
                if (currentZone != null && lastTimezone != currentZone) {
                    lastTimezone = currentZone;
                    welcomeIfNeeded();
                }
            }

            getDashboardActivity().enableCategoryUi();

            if (chatBox.getVisibility() == View.GONE) {
                sendLandscapeStatus();
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Screens that are not conversations open on the reward header view.
            if (!isFromConversation()) {
                showRewardOnUi();
            }

            if (LogoutFragment.loggedOut) {
                LogoutFragment.loggedOut = false;
            }

            getDashboardActivity().lockScreenOff();
        } else {
            menu.pause();
            if (sayThatAgainButton != null) {
                sayThatAgainButton.setVisibility(View.GONE);
            }

            getDashboardActivity().stopFrogTalking();

            if (isFromConversation()) {
                watchTimer.stop();
            }
        }
    }

    /**
     * Broadcasts action.subscription.update through LocalBroadcastManager only while the
     * subscription preference is off.
     */
    void sendSubscriptionUpdate() {
        if (!diManager.getPreferences().isSubscriptionOn()) {
            Intent intent = new Intent("action.subscription.update");
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
        }
    }

    /**
     * Runs once per keyboard appearance. Fitting system windows lets the system pad the layout,
     * and the delayed scroll and focus run after that relayout.
     */
    void expandForKeyboard() {
        if (!keyboardShown) {
            chatLayout.setFitsSystemWindows(true);
            chatScroll.postDelayed(this::scrollAndFocusLater, 300);
            keyboardShown = true;
        }
    }

    /**
     * The isAdded guard matters because requireActivity throws once the fragment is detached. It
     * clears the local buffer, the visible log and the activity's own chat state.
     */
    public void resetChatLog() {
        if (isAdded()) {
            chatText = new SpannableStringBuilder("");
            chatLog.setText("");
            ((DashboardActivity) requireActivity()).ResetChat();
        }
    }

    /**
     * Pauses recognition and stops all speech in the activity.
     */
    public void resetDashboardState() {
        menu.pause();
        if (getDashboardActivity() != null) {
            getDashboardActivity().stopAllSpeech();
            ((DashboardActivity) requireActivity()).stopSpeakingAsync();
        }
    }

    public void showChatLayoutOnUi() {
        getDashboardActivity().runOnUiThread(this::showChatLayout);
    }

    public void setCrossVisibleOnUi(boolean visible) {
        getActivity().runOnUiThread(() -> setCrossVisible(visible));
    }

    /**
     * The counterpart of enableSendButton: disabled colors and hint, and the waiting spinner shown
     * in place of the send button until a response enables it again.
     */
    public void disableSendButton() {
        speakButton.setEnabled(false);
        speakButton.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.chatbox_disable_bg));
        sendImage.getDrawable().setTint(ContextCompat.getColor(requireContext(), R.color.send_image_disable_bg));

        Drawable d = ContextCompat.getDrawable(requireContext(), R.drawable.speech_edittext_background);

        Objects.requireNonNull(d);

        Drawable mutableDrawable = d.mutate();
        DrawableCompat.setTint(mutableDrawable, ContextCompat.getColor(requireContext(), R.color.chatbox_disable_bg));
        inputField.setBackground(mutableDrawable);
        inputField.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.hint_disable_text_color));
        speakButton.setVisibility(View.GONE);
        waitingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Collapsed-mode touch handling: the scroll view swallows touches, the log is not selectable,
     * and touching the log expands the chat.
     */
    void setupTouchListeners() {
        chatScroll.setOnTouchListener((v, ev) -> consumeTouch(v, ev));
        chatLog.setTextIsSelectable(false);
        chatLog.setOnTouchListener((v, ev) -> openLogOnTouch(v, ev));
    }

    public void enableSendButtonOnUi() {
        requireActivity().runOnUiThread(this::enableSendButton);
    }

    /**
     * Expanded-mode touch handling: touches pass through normally and the log text can be
     * selected.
     */
    void enableChatSelection() {
        chatScroll.setOnTouchListener((v, ev) -> ignoreTouch(v, ev));
        chatLog.setTextIsSelectable(true);
        chatLog.setOnTouchListener((v, ev) -> ignoreLogTouch(v, ev));
    }

    public void expandChatOnUi() {
        requireActivity().runOnUiThread(this::expandChat);
    }

    /**
     * Stores the choice as pending (newFav). finish commits it to favorite when the fragment is
     * destroyed.
     */
    public void setNewFavorite(boolean favorite) {
        if (isFromConversation()) {
            conversation.setNewFav(favorite);
        }
    }

    public void showLogPanelOnUi() {
        getDashboardActivity().runOnUiThread(this::showLogPanel);
    }

    /**
     * Undoes expandForKeyboard by turning off system-window fitting and clearing the padding it
     * left, then scrolls after 300 ms.
     */
    void collapseKeyboardLayout() {
        if (keyboardShown) {
            chatLayout.setFitsSystemWindows(false);
            chatLayout.setPadding(0, 0, 0, 0);
            chatScroll.postDelayed(this::scrollAfterKeyboardHide, 300);
            keyboardShown = false;
        }
    }

    /**
     * Read from the arguments on every call. A missing bundle or key gives false.
     */
    public boolean isFromConversation() {
        return getArguments() != null && getArguments().getBoolean("extra.from.convo", false);
    }

    public boolean isFromMinigame() {
        return getArguments() != null && getArguments().getBoolean("extra.from.minigame", false);
    }

    /**
     * Outside conversations, this asks the activity to handle action 0.
     */
    @Override
    protected void applyScoreState() {
        if (!isFromConversation())
            getDashboardActivity().handleAction(0);
    }

    @Override
    public void onItemClick(int position) {
        //Make sure we are navigating to convo content
        Content item = chatAdapter.getItem(position);
        // Items that are not conversations are ignored.
        if (item.isConvo()) {
            resetDashboardState();
            Bundle extras = new Bundle();
            extras.putSerializable(ConversationFragment.EXTRA_CONTENT, item);
            extras.putBoolean(ConversationFragment.EXTRA_FROM_PARENTAL, isSecurityEnabled());
            getDashboardActivity().showAuthFragment(extras);
        }
    }

    @Override
    public void onLoadMore() {
        // The recycler calls this for the next page of results.
        contentViewModel.refreshSearch();
    }

    /**
     * Shows the chat layout, speaks the not-understood phrase and always returns true.
     * onRecognized also calls it when the recognized text is blank.
     */
    @Override
    public boolean hasPendingResult() {
        showChatLayoutOnUi();
        getDashboardActivity().speakAndShow(Phrases.NOT_UNDERSTOOD);
        return true;
    }

    @Override
    public String getScreenTag() {
        return null;
    }

    @Override
    public void onRecognitionFinished() {
        ((DashboardActivity) requireActivity()).stopSpeakingAsync();
        sayThatAgainButton.setVisibility(View.GONE);

        if (isFromConversation()) {
            showLogPanelOnUi();
        }
    }

    @Override
    protected void hideProgress() {
        // Posted to the UI thread, so observers and other threads can call it.
        requireActivity().runOnUiThread(this::hideLoadingBar);
    }

    @Override
    public void onRecognitionFailed(RecognitionStatus recognitionStatus) {

    }

    /**
     * Picks a fresh welcome text. A set sign-up flag is cleared here so it acts only once, and
     * greeting audio is picked.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setWelcomeMessage();

        if (diManager.getPreferences().isSignUp()) {
            diManager.getPreferences().setSignUp(false);

            DialogueUtils.pickRandomAudio("GREETINGS");
        } else {
            // When a welcome speech was requested, the current timezone is recorded so that
            // onVisibilityChanged does not run the welcome check again for the same zone. Both
            // welcome fields are then cleared.
            if (welcomeText != null && welcomeSpeech) {
                DashboardActivity activity = getDashboardActivity();
                InterruptionManager interruptionManager = activity.getInterruptionManager();
                InterruptionManager.Timezone currentZone = interruptionManager.getCurrentTimezone();
                if (currentZone != null && lastTimezone != currentZone) {
                    lastTimezone = currentZone;
                }
                welcomeText = null;
                welcomeSpeech = false;
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Clicks are debounced and play a click sound. The branches below match the view either by
        // identity or by id.
        UiHelper.debounceClick(v, handler);
        SoundEffects.playClick(requireContext());

        if (v.getId() == profileImage.getId()) {
            resetDashboardState();
            getDashboardActivity().sendBusyStart();
            getDashboardActivity().unlockScreenOff();
            profileOpened = true;
            getDashboardActivity().showProfileSwitcher();
        } else if (v == scoreImage) {
            resetDashboardState();
            getDashboardActivity().sendBusyStart();
            Bundle extra = new Bundle();
            // The notification shows a current score of 0 next to the total score. When it is
            // dismissed, the score info screen opens.
            extra.putString(ScoreNotificationFragment.KEY_CURRENT_SCORE, Integer.toString(0));
            extra.putString(ScoreNotificationFragment.KEY_TOTAL_SCORE, Integer.toString(rewardManager.getScore()));
            extra.putBoolean(ScoreNotificationFragment.KEY_FROM_DASHBOARD, true);
            extra.putString(ScoreNotificationFragment.KEY_NAME, diManager.getPreferences().getActiveProfile().getName());
            getDashboardActivity()
                    .showScoreNotificationFragment(extra).setDismissListener(this::onContentRewardDismissed);
        } else if (v == scoreBadgeImage) {
            resetDashboardState();
            getDashboardActivity().sendBusyStart();
            final RewardItem item = rewardManager.loadReward();
            String reward = "";
            if (item != null) {
                if (!TextUtils.isEmpty(item.rankTitle)) {
                    reward = item.rankTitle;
                }
            }
            // The rank title falls back to an empty string when there is no reward or no title.
            final String rankTitle = reward;
            Bundle extra = new Bundle();
            extra.putString(CertificateAchievementFragment.EXTRA_NAME, diManager.getPreferences().getActiveProfile().getName());
            extra.putString(CertificateAchievementFragment.EXTRA_CERTIFICATE_URL, "");
            extra.putString(CertificateAchievementFragment.EXTRA_REWARD_TITLE, rankTitle);
            extra.putBoolean(CertificateAchievementFragment.EXTRA_FROM_CERT_DASHBOARD, true);
            getDashboardActivity().showCertificateAchievementFragment(extra).setDismissCallback(this::openRewardScreen);
        } else if (v == sayThatAgainButton) {
            sayThatAgainButton.setVisibility(View.GONE);
            // Replays the pending result. handleResult returns at once when nothing is pending.
            handleResult(pendingResult);
        } else if (v.getId() == R.id.tvLog) {
            expandChatOnUi();
        } else if (v.getId() == R.id.closeChatButton) {
            collapseChat();
        } else if (v.getId() == R.id.btnSpeak) {
            sendMessage();
        } else if(v.getId() == learningPathImage.getId()){
            getDashboardActivity().onHomePressed();
        } else if (v.getId() == crossImage.getId()) {
            getDashboardActivity().notifyCrossClicked();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While collapsed, the 1 px log height is applied again after the configuration change,
        // and the view scrolls to the end once layout settles.
        if (chatBox.getVisibility() == View.GONE) {
            logContainer.getLayoutParams().height = 1;
            logContainer.requestLayout();
        }
        chatScroll.postDelayed(this::scrollAfterConfigChange, 500);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Security is disabled unless extra.parental is true. Without arguments, the security
        // state is left as it is.
        if (getArguments() != null && !getArguments().getBoolean("extra.parental", false)) {
            disableSecurity();
        }

        rewardManager = new RewardPresenter(this);
        // Both observers are tied to the fragment's own lifecycle, not the view's.
        chatViewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
        chatViewModel.getSearchLiveData().observe(this, resultObserver);
        contentViewModel = ViewModelProviders.of(this).get(ChannelSearchViewModel.class);
        contentViewModel.getLiveResult().observe(this, responseObserver);
        // A grid with a span count of 1 laid out horizontally, which gives a single scrolling row.
        layoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false);
        chatAdapter = new ConversationAdapter(getActivity(), this);
        if (getArguments() != null) {
            welcomeSpeech = getArguments().getBoolean("extra.welcome.speech");
        }

        // A welcome text is picked only on a fresh creation, not when restoring from saved state.
        if(savedInstanceState == null) {

            setWelcomeMessage();
        }

        imageLoader = diManager.getImageLoader();

        // Conversation setup: the content comes from extra.convo.content, the pending favorite
        // starts from the current favorite, the reward timer resumes and the watch timer starts.
        if (isFromConversation()) {
            watchTimer = new WatchTimer();
            conversation = (Content) getArguments().getSerializable("extra.convo.content");
            conversation.setNewFav(conversation.getFavorite());
            rewardManager.resumeTimer();
            watchTimer.start();
        }

        getDashboardActivity().lockScreenOff();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.activity_dashboard_menu2, container, false);
    }

    /**
     * Releases the recognizer first. Conversations then report watch stats and favorites through
     * finish before the observers are removed and the dispatcher shuts down.
     */
    @Override
    public void onDestroy() {
        menu.release();

        if (isFromConversation()) {
            finish();
        }

        chatViewModel.getSearchLiveData().removeObservers(this);
        uiHandler.shutdown();
        super.onDestroy();
    }

    /**
     * A reward error only refreshes the score display.
     */
    @Override
    public void onError(String error) {
        refreshScore();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving while collapsed switches to the chat layout, which sets chatExpanded, and stops
        // all speech.
        if (!chatExpanded) {
            showChatLayoutOnUi();
            getDashboardActivity().stopAllSpeech();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission result reaches the recognizer 300 ms later through the inherited handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                menu.handlePermissionResult(requestCode, permissions, grantResults);
            }
        }, 300);


    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes sure a send disabled before the pause is usable again after resuming.
        enableSendButtonOnUi();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reward observing runs only for conversations, between onStart and onStop.
        if (isFromConversation()) {
            rewardManager.startObserving();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Lets the screen turn off again and stops speech whenever the fragment stops.
        getDashboardActivity().unlockScreenOff();

        getDashboardActivity().stopSpeakingAsync();

        if (isFromConversation()) {
            rewardManager.stopObserving();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Views are found before any method that uses them. initMenu needs menuContainer and
        // returnText, and setupTouchListeners needs chatScroll and chatLog.
        profileImage = v.findViewById(R.id.profile_img_dashboard);
        profileImage.setOnClickListener(this);
        profileName = v.findViewById(R.id.tv_profile_name);
        inputField = v.findViewById(R.id.etTextInput);
        speakButton = v.findViewById(R.id.btnSpeak);
        sendImage = v.findViewById(R.id.sendImageView);
        menuContainer = v.findViewById(R.id.menuContainer);
        logContainer = v.findViewById(R.id.llLogContainer);
        logContainer.setOnClickListener(this);

        closeButton = v.findViewById(R.id.closeChatButton);
        closeButton.setOnClickListener(this);
        chatLayout = v.findViewById(R.id.chatLinearLayout);
        chatBox = v.findViewById(R.id.chatBoxView);
        waitingProgress = v.findViewById(R.id.chatWaitingProgress);


        speakButton.setOnClickListener(this);
        inputField.setOnEditorActionListener(this::onEditorSend);

        initMenu(v);
        sayThatAgainButton = v.findViewById(R.id.btn_say_that_again);
        sayThatAgainButton.setOnClickListener(this);


        loadingBar = v.findViewById(R.id.loading);

        recycler = v.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setLoadMoreResolver(this);
        recycler.setAdapter(chatAdapter);

        scoreText = v.findViewById(R.id.score_txt);
        scoreBadgeText = v.findViewById(R.id.score_badge_txt);
        scoreBadgeImage = v.findViewById(R.id.score_badge_img);
        scoreBadgeImage.setOnClickListener(this);
        scoreImage = v.findViewById(R.id.score_img);
        scoreImage.setOnClickListener(this);
        rewardContainer = v.findViewById(R.id.profile_reward_container);


        chatLog = v.findViewById(R.id.tvLog);
        chatLog.setOnClickListener(this);

        chatScroll = v.findViewById(R.id.scrollView);

        learningPathImage = v.findViewById(R.id.learningPathImageView);
        crossImage = v.findViewById(R.id.crossImageView);
        crossImage.setOnClickListener(this);
        learningPathImage.setOnClickListener(this);

        setupTouchListeners();
        sendSubscriptionUpdate();
        // Conversations open on the log panel, with the learning-path and cross buttons hidden.
        if (isFromConversation()) {
            showLogPanelOnUi();
            learningPathImage.setVisibility(View.GONE);
            setCrossVisibleOnUi(false);
        }

        // Keyboard detection starts last, once every view it touches has been bound.
        menuContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

    }

    @Override
    public void onDestroyView() {
        // The view has left the window by now, so the listener is removed from the window's observer.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroyView();
    }

    /**
     * Stores the insets and orientation, then sets margins and padding. The null checks cover
     * calls that arrive before onViewCreated.
     */
    @Override
    protected void logWindowInsets(int left, int top, int right, int bottom, int orientation) {
        super.logWindowInsets(left, top, right, bottom, orientation);

        leftInset = left;
        rightInset = right;
        this.orientation = orientation;

        if (rewardContainer != null) {
            ViewGroup.MarginLayoutParams rewardLayoutParams = (ViewGroup.MarginLayoutParams) rewardContainer.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the side margins are 10 dp plus the inset. For example, if
                // dpToPx(10) gives 20 px and the left inset is 48 px, the left margin is 68 px.
                // Portrait uses a fixed 16 px.
                rewardLayoutParams.leftMargin = (int) UiHelper.dpToPx(10, getActivity()) + left;
                rewardLayoutParams.rightMargin = (int) UiHelper.dpToPx(10, getActivity()) + right;
            } else {
                rewardLayoutParams.leftMargin = 16;
                rewardLayoutParams.rightMargin = 16;
            }
            rewardContainer.setLayoutParams(rewardLayoutParams);
        }

        if (recycler != null) {
            ViewGroup.MarginLayoutParams recyclerLayoutParams = (ViewGroup.MarginLayoutParams) recycler.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                recyclerLayoutParams.topMargin = 16;
                // In landscape the recycler's side padding is 5 dp plus the insets and its top
                // margin is 16 px. In portrait the top margin is 10 dp plus the top inset and the
                // padding is 5 px.
                recycler.setPadding((int) (UiHelper.dpToPx(5, getActivity()) + left), 0,
                        (int) UiHelper.dpToPx(5, getActivity()) + right, 0);
            } else {
                recyclerLayoutParams.topMargin = (int) UiHelper.dpToPx(10, getActivity()) + top;
                recycler.setPadding(5, 0, 5, 0);
            }

            recycler.setLayoutParams(recyclerLayoutParams);
        }

        // Padding is applied only while the chat box is open, with the same keyboard rule as
        // expandChat.
        if (chatBox.getVisibility() == View.VISIBLE) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyChatPadding(left, right);
            } else {
                if (!keyboardShown) {
                    resetChatPadding();
                }
            }
        }
    }

    public void showProgress() {
        requireActivity().runOnUiThread(this::showLoadingBar);
    }

    /**
     * Clears the SpeechService voice-input flag. Blank text triggers the not-understood flow.
     * Other text is sent with payload 1, without the line-break conversion that sendMessage
     * applies.
     */
    @Override
    public void onRecognized(String recognized) {

        SpeechService.voiceInputActive = false;

        if (recognized.trim().isEmpty()) {
            hasPendingResult();
        }else{
            getDashboardActivity().sendVoiceInputWithPayload(recognized,1);
            appendUserMessage(recognized);
        }


    }


    /**
     * The activity check covers the reward flow finishing after the fragment has been detached.
     */
    void onRewardFlowDone() {
        if (getDashboardActivity() != null) {
            getDashboardActivity().sendBusyStop();
        }
    }

    @Override
    public void onReward(RewardResponse response) {
        refreshScore();
    }

    /**
     * Starts the reward claim and always returns true.
     */
    @Override
    public boolean isSelectionMode() {
        claimReward();
        return true;
    }

    /**
     * The result reaches handleSingleContent through responseObserver, which hides the progress
     * shown here.
     */
    public void sendQuery(String query) {
        showProgress();
        contentViewModel.searchChannel(query, diManager.getPreferences().getActiveProfile());
        showLogPanelOnUi();
    }

    /**
     * Zero padding and fixed 16 px close-button margins, used in portrait and when collapsed.
     */
    void resetChatPadding() {
        chatLayout.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams closeLayoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        closeLayoutParams.leftMargin = 16;
        closeLayoutParams.rightMargin = 16;
        closeButton.setLayoutParams(closeLayoutParams);
    }

    /**
     * Adds 10 dp plus the given inset on each side, to both the chat layout padding and the
     * close-button margins.
     */
    void applyChatPadding(int left, int right) {
        chatLayout.setPadding((int) UiHelper.dpToPx(10, getActivity()) + left, 0,
                (int) UiHelper.dpToPx(10, getActivity()) + right, 0);
        ViewGroup.MarginLayoutParams closeLayoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        closeLayoutParams.leftMargin = (int) UiHelper.dpToPx(10, getActivity()) + left;
        closeLayoutParams.rightMargin = (int) UiHelper.dpToPx(10, getActivity()) + right;
        closeButton.setLayoutParams(closeLayoutParams);
    }

    /**
     * The append runs on the UI thread: at once if called from it, otherwise posted. The scroll
     * and focus follow 100 ms later on the scroll view's queue.
     */
    public void appendMessage(SpannableString you, SpannableString message) {
        requireActivity().runOnUiThread(() -> appendMessagePair(you, message));

        chatScroll.postDelayed(this::scrollAndFocus, 100);

    }
}
