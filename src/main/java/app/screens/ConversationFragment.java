/*
 * Runs a spoken conversation about one content item. onCreate reads the item from the arguments,
 * announces the conversation to the dashboard activity as Gson JSON, and onActivityCreated sends
 * the content id as the first query through the search view model. Each result reaches
 * responseObserver, which passes it to handleResult; that either hands an image or video URL to
 * the dashboard or speaks the reply. When the screen becomes visible again, onBecameVisible
 * restarts speech recognition, and onRecognized sends the recognized text back through the view
 * model as the next query. refusalCount, raised by hasPendingResult and reset by recognition,
 * decides whether listening resumes or the conversation stops, and onDestroy logs the watch
 * through finish before releasing the recognizer.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.CorellaResponse;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.imageGenerate.ConvoContentPayload;
import com.belvilio.kai.corella.responses.reward.RewardAnnouncementResponse;
import com.belvilio.kai.corella.responses.reward.RewardResponse;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.activites.DashboardActivity;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import java.util.Collections;

import app.resources.ResourceLookup;
import app.resources.SpeechRecognitionController;
import app.ui.ToastHelper;
import app.util.ContentUrlResolver;
import app.util.FormatUtils;
import app.util.RewardPresenter;
import app.util.WatchTimer;
import app.viewmodels.SearchResultViewModel;

/**
 * A fragment that holds a spoken conversation about a piece of content.
 */
public class ConversationFragment extends BaseScoreFragment implements View.OnClickListener,
        SpeechRecognitionController.RecognitionCallback {

  /**
   * Created in onCreate and observing only between onStart and onStop; claimReward uses it to
   * submit the watch and show any reward.
   */
  private RewardPresenter rewardController;

  /**
   * Boolean argument key. When false, security is turned off, the view model filter is on and
   * recognized speech is sent on result; when true, the options menu and watch logging depend on
   * hasSession.
   */
  public static String EXTRA_FROM_PARENTAL = "extra.from.parental";

  /**
   * Argument key for the Serializable Content; onCreate casts and dereferences it with no null
   * check, so every bundle must carry it.
   */
  public static String EXTRA_CONTENT = "extra.content";

  private SearchResultViewModel viewModel;

  /**
   * Latest result, read back by onBecameVisible for its context and meta, and by onLoadStarted and
   * onBecameHidden to repeat the reply.
   */
  private CorellaResultBean corellaResult;

  public boolean listening = true;

  private String sessionKey;

  /**
   * Started in onCreate and on every visible change, stopped when hidden and in finish; its start
   * time and seconds are written into content.
   */
  private WatchTimer watchTimer;

  private boolean rewardHandled;

  private boolean stoppedByUser;

  /**
   * Held so onVisibilityChanged can dismiss an open validation dialog when the screen hides.
   */
  private AlertDialog errorDialog;

  private View loadingView;

  private Content content;

  private View stopButton;

  private SpeechRecognitionController speechHelper;

  private boolean fromBlockedContent;

  /**
   * Number of prompts in a row without speech: values 1 and 2 let onBecameVisible listen again, 3
   * or more end the conversation; recognition resets it to 0.
   */
  private int refusalCount = 0;

  /**
   * Handles exactly one branch per response, checked in order: result, error, then validation
   * errors. The spinner is hidden first in every case.
   */
  private final Observer<ViewModelBaseResponse> responseObserver = new Observer<ViewModelBaseResponse>() {
    @Override
    public void onChanged(@Nullable ViewModelBaseResponse response) {
      hideProgress();

      if (response.response != null) {
        handleResult((CorellaResultBean) response.response);
      } else if (response.errorResponse != null) {
        ErrorResponse errorResponse = response.errorResponse;
        // An error response ends the conversation after the toast, so no further listening
        // follows.
        showErrorToast(errorResponse.errorCode, errorResponse.requestUrl);

        stopConversation();
      } else if (response.validationErrors != null && response.validationErrors.size() > 0) {
        // show validation error
        ValidationError error = response.validationErrors.get(0);
        // Only the first validation error is shown, its code looked up as a string resource name.
        // The dialog cannot be cancelled, so its OK button, which stops the conversation, is the
        // only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(ResourceLookup.getInstance()
                .getStringByName(error.errorCode))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    stopConversation();
                  }
                });
        errorDialog = builder.create();
        errorDialog.show();
      }
    }
  };

  public ConversationFragment() {
    // Required empty public constructor
  }

  /**
   * Use this method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param bundle extras from the parent screen
   * @return A new instance of fragment ConversationFragment.
   */
  public static ConversationFragment newInstance(Bundle bundle) {
    // The bundle becomes the arguments unchanged; it must hold EXTRA_CONTENT and may hold
    // EXTRA_FROM_PARENTAL.
    ConversationFragment fragment = new ConversationFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Starts the reward claim, which ends by going back, and reports true.
   */
  @Override
  public boolean isSelectionMode() {
    claimReward();
    return true;
  }

  /**
   * Repeats the last spoken reply, if a result has arrived.
   */
  @Override
  public void onLoadStarted() {
    super.onLoadStarted();
    hideProgress();
    if (corellaResult != null) {
      showReply(corellaResult.getCorellaResponse().getReply());
    }
  }

  /**
   * Shows the download error toast and ends the conversation.
   */
  @Override
  public void onLoadFinished() {
    super.onLoadFinished();
    hideProgress();
    ToastHelper.showShortToast(getActivity(), getString(R.string.download_error));
    stopConversation();
  }

  /**
   * A null bean is ignored and leaves the stored result untouched.
   */
  private void handleResult(CorellaResultBean resultBean) {
    if (resultBean == null) {
      return;
    }

    corellaResult = resultBean; // Kept so the reply can be repeated later
    CorellaResponse response = resultBean.getCorellaResponse();
    // The emo value is split at "=", so "video=clip1" gives ["video", "clip1"]; a null split
    // result stops here without speaking.
    String[] emo = FormatUtils.split(response.getEmo(), "=");
    if (emo == null) {
      return;
    }
    // Only a split with at least two parts selects by its first part, which keeps emo[1] in range
    // below; a value without "=" or with an unknown prefix takes the default branch.
    switch (emo.length > 1 ? emo[0] : "") {
      case "image":
        // When the resolved URL is empty, nothing is shown and nothing is spoken for this result.
        String imageUrl = ContentUrlResolver.resolve(emo[1]);
        if (!TextUtils.isEmpty(imageUrl)) {
          // The spinner stays up while the dashboard handles the media and is hidden by a later
          // load callback.
          showProgress();
          ((DashboardActivity) getActivity()).handleAction(4, imageUrl);
        }
        break;

      case "video":
        String videoUrl = ContentUrlResolver.resolve(emo[1]);
        if (!TextUtils.isEmpty(videoUrl)) {
          showProgress();
          ((DashboardActivity) getActivity()).handleAction(5, videoUrl);
        }
        break;

      // Plain replies and unknown prefixes: the dashboard gets action 3 and the reply is spoken.
      default:
        ((DashboardActivity) getActivity()).handleAction(3);
        showReply(response.getReply());
        break;
    }
  }

  /**
   * Runs from onDestroy. The timer is stopped before its values are read, so the stored duration
   * is final.
   */
  private void finish() {
    watchTimer.stop();
    // Equivalent to "not from the parental screen, or a session exists"; only then are the watch
    // time and duration stored and the log and sync services started.
    if (!getArguments().getBoolean(EXTRA_FROM_PARENTAL) || (getArguments().getBoolean(EXTRA_FROM_PARENTAL) && hasSession())) {
      content.setLastWatchedAt(watchTimer.getCreatedAt());
      content.setWatchDuration(watchTimer.getWatchSeconds());

      KaiUserStatIntentService.startLogContentWatch(getActivity(), watchTimer.getCreatedAt(), content);

      KaiContentActionIntentService.syncContentAction(getActivity(), content);
    }
    // newFav was seeded from favorite in onCreate, so an unchanged item keeps its flag; the
    // dashboard is told of the item in both branches.
    content.setFavorite(content.getNewFav());
    getDashboardActivity().onContentUpdated(content);
  }

  private void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  private void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
  }

  /**
   * Decides what happens after the dashboard returns: refusalCount 1 or 2 listens again and 3
   * stops; otherwise a previous context other than "None" listens, and anything else stops.
   */
  @Override
  public void onBecameVisible() {
    super.onBecameVisible();
    if (refusalCount > 0) {
      if(refusalCount == 1 || refusalCount  == 2) {
        String changesMessage = "Here is the changes: "+ refusalCount;
        speechHelper.startListening();
      } else {
        stoppedByUser = true;
        stopConversation();
      }
    } else if (corellaResult != null && corellaResult.getCorellaResponse() != null && corellaResult.getCorellaResponse().getPreviousContext() != null && !corellaResult.getCorellaResponse().getPreviousContext().equalsIgnoreCase("None")) {
      //Check for the no listen case.  Don't pass up to the cloud.
      CorellaResponse.Meta[] meta = corellaResult.getCorellaResponse().getMeta();
      if (meta != null) {
        for (CorellaResponse.Meta entry : meta) {
          // A meta entry noListen=true, compared without case, sends the literal "noListen" query
          // instead of opening the microphone, and resets the refusal count.
          if (entry.key.equalsIgnoreCase("noListen") && entry.value.equalsIgnoreCase("true")) {
            refusalCount = 0;
            showProgress();
            viewModel.searchContent("noListen");
            return;
          }
        }
      }
      String changesMessage = "Here is the changes: ------" + refusalCount;

      speechHelper.startListening();
    } else {
      stopConversation();
    }
  }

  /**
   * Speaks the last reply again when the screen hides.
   */
  @Override
  public void onBecameHidden() {
    if (corellaResult != null) {
      showReply(corellaResult.getCorellaResponse().getReply());
    }
  }

  /**
   * Visible resumes recognition, the timer and the session and forces sensor landscape; hidden
   * dismisses the dialog, stops the timer and pauses recognition, marking stoppedByUser if it was
   * listening.
   */
  @Override
  protected void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (visible) {
      speechHelper.resume();
      watchTimer.start();
      getDashboardActivity().resumeSession();
      requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      if (errorDialog != null) {
        errorDialog.dismiss();
      }
      watchTimer.stop();
      if (speechHelper.isListening()) stoppedByUser = true;
      speechHelper.pause();
    }
  }

  /**
   * Shows the unknown error toast and ends the conversation.
   */
  @Override
  public void onFragmentPaused() {
    super.onFragmentPaused();
    hideProgress();
    ToastHelper.showShortToast(getActivity(), getString(R.string.unknown_error));
    stopConversation();
  }


  @Override
  protected String getScreenTag() {
    return "Convo View";
  }

  @Override
  protected void applyScoreState() {

  }

  /**
   * Each call raises refusalCount: calls 1 and 2 speak an encouragement, call 3 onward a goodbye.
   * It reports true in every case, and the count is read on the next onBecameVisible.
   */
  @Override
  public boolean hasPendingResult() {
    refusalCount += 1;
    if (refusalCount == 1 || refusalCount == 2) {
      getDashboardActivity().speakAndShow("Come on! Let's hear it.");
    } else {
      getDashboardActivity().speakAndShow("So you don't feel like talking now. Ok, maybe another time.");
    }
    return true;
  }

  /**
   * Every path ends with goBack and rewardHandled set to true. With security off the watch is
   * submitted first, and a reward is shown before leaving; the cast assumes the reward is an
   * announcement.
   */
  public void claimReward() {
    if (!isSecurityEnabled()) {
      rewardController.submitWatch(content, new RewardPresenter.RewardListener() {
        @Override
        public void onReward(RewardResponse reward) {
          rewardController.showReward((RewardAnnouncementResponse) reward, getDashboardActivity(), diManager,
                  () -> onRewardHandled());
        }

        @Override
        public void onError(String message) {
          getDashboardActivity().goBack();
          rewardHandled = true;
        }

        private void onRewardHandled() {
          getDashboardActivity().goBack();
          rewardHandled = true;
        }
      });
    } else {
      getDashboardActivity().goBack();
      rewardHandled = true;
    }
  }

  /**
   * Posted through runOnUiThread, so callers on any thread can hide the spinner; requireActivity
   * throws if the fragment is detached.
   */
  @Override
  protected void hideProgress() {
    requireActivity().runOnUiThread(() -> hideLoading());
  }

  /**
   * Any recognition resets the refusal count. Empty text sends "noListen" without showing the
   * spinner.
   */
  @Override
  public void onRecognized(String recognizedSpeech) {
    refusalCount = 0;
    if (!TextUtils.isEmpty(recognizedSpeech)) {
      showProgress();
      viewModel.searchContent(recognizedSpeech);
    } else {
      // No text was recognized, so the noListen marker is sent instead
      viewModel.searchContent("noListen");
    }
  }

  @Override
  public void onRecognitionFinished() {

  }

  /**
   * A failed recognition ends the conversation.
   */
  @Override
  public void onRecognitionFailed(RecognitionStatus status) {
    stopConversation();
  }

  void showReply(String reply) {
    getDashboardActivity().speakText(reply);
  }

  /**
   * Pauses but does not release the recognizer, so onVisibilityChanged can resume it; only
   * onDestroy releases it.
   */
  public void stopConversation() {
    listening = false;
    speechHelper.pause();
    getDashboardActivity().stopTalkingAnimation();
    getDashboardActivity().stopFrogTalking();
    getDashboardActivity().stopSpeakingAsync();
  }

  /**
   * The first query is the content id; the spinner stays until responseObserver hides it.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    showProgress();
    viewModel.searchContent(content.getContentId());
  }

  /**
   * The click is debounced before the stop button starts the reward claim.
   */
  @Override
  public void onClick(View view) {
    UiHelper.debounceClick(view, handler);
    if (view == stopButton) {
      claimReward();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Outside the parental screen the menu is on and security is turned off; there the menu
    // appears only with a session.
    if (!getArguments().getBoolean(EXTRA_FROM_PARENTAL)) {
      setHasOptionsMenu(true);
      disableSecurity();
    } else {
      setHasOptionsMenu(getArguments().getBoolean(EXTRA_FROM_PARENTAL) && hasSession());
    }

    content = (Content) getArguments().getSerializable(EXTRA_CONTENT);
    content.setNewFav(content.getFavorite());

    fromBlockedContent = getArguments().getBoolean("from_blocked_content");

    viewModel = ViewModelProviders.of(this).get(SearchResultViewModel.class);
    // The observer is bound to this fragment's lifecycle, so results stop arriving after
    // destruction.
    viewModel.getSearchLiveData().observe(this, responseObserver);
    viewModel.setFilterEnabled(!getArguments().getBoolean(EXTRA_FROM_PARENTAL));

    watchTimer = new WatchTimer();

    rewardController = new RewardPresenter(this);
    // The reward timer runs only when security is off.
    if (!isSecurityEnabled()) {
      rewardController.resumeTimer();
    }

    watchTimer.start();

    getDashboardActivity().ResetChat();
    getDashboardActivity().ShowRipple();


    // Built from the item's id, content id, title and pending favorite flag, with empty strings
    // and lists and fixed flags.
    ConvoContentPayload payload = new ConvoContentPayload(content.getId(),
            content.getContentId(),
            content.getTitle(),
            content.getNewFav(),
            "",
            "",
            Collections.emptyList(),
            Collections.emptyList(),
            Collections.emptyList(),
            false,
            true);

    String payLoadString = new Gson().toJson(payload);

    // Paired with notifyConversationStopped in onDestroy.
    getDashboardActivity().notifyConversationStarted(payLoadString);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View root = inflater.inflate(R.layout.fragment_conversation, container, false);
    return root;
  }

  /**
   * finish must run before stopConversation and release, and release comes last because
   * stopConversation pauses the recognizer.
   */
  @Override
  public void onDestroy() {
    getDashboardActivity().notifyConversationStopped();
    finish();
    diManager.getAssetLoader().cancelLoad(sessionKey);
    stopConversation();
    getDashboardActivity().clearConversationMode();
    speechHelper.release();
    super.onDestroy();
  }


  /**
   * Every pause ends the conversation; listening comes back only through onVisibilityChanged.
   */
  @Override
  public void onPause() {
    super.onPause();
    stoppedByUser = true;
    stopConversation();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission results go to the recognizer, which asked for the microphone.
    speechHelper.handlePermissionResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Reward observation is limited to the started state and ended in onStop.
    rewardController.startObserving();
  }

  @Override
  public void onStop() {
    super.onStop();
    rewardController.stopObserving();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadingView = view.findViewById(R.id.loading);

    stopButton = view.findViewById(R.id.stop_conversation);
    stopButton.setOnClickListener(this);

    // Built here, after onCreate, so any method touching speechHelper needs the view; this serves
    // as both host and callback, and returnText shows the recognized text.
    speechHelper = new SpeechRecognitionController(this,
        null,
        null,
        (TextView) view.findViewById(R.id.returnText),
        this,
        false);
    // From the parental screen, results are not sent automatically.
    speechHelper.setSendOnResult(!getArguments().getBoolean(EXTRA_FROM_PARENTAL));
  }

  @Override
  protected void logWindowInsets(int left, int top, int right, int bottom, int ime) {
    super.logWindowInsets(left, top, right, bottom, ime);
  }

  /**
   * Shown through runOnUiThread, matching hideProgress.
   */
  protected void showProgress() {
    requireActivity().runOnUiThread(()->showLoading());
  }
}
