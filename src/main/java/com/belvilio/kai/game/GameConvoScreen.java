/*
 * Runs the voice conversation screen as one lazily created, shared object. Recognized speech,
 * typed suggestions and stored content ids all go through sendTextQuery or sendInputFieldQuery
 * into a background SpeechQueryTask that calls CorellaConversation, and the reply goes to
 * CorellaCallback. Starting a conversation may first resolve the convos category and page through
 * content searches, whose ids AppPreferences keeps. A countdown drives a progress bar; when time
 * runs out, the time-up fade, night mode and locked controls take over until resetFromTimeUp or
 * exitTimeUp. Shared flags inConversation, timeUpState and hasPendingResult decide which controls
 * each path shows.
 */
package com.belvilio.kai.game;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import app.api.ContentApi;
import app.api.CorellaConversation;
import app.api.LookupRequests;
import app.clock.ClockController;
import app.clock.LocalClockTimer;
import app.events.TimeUpEvent;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.resources.ResourceLookup;
import app.content.NavigationWrapper;
import app.tts.TtsSpeaker;
import app.ui.DebouncedClickListener;
import app.ui.ToastHelper;
import app.util.RequestTask;
import app.util.ScreenUtils;
import app.util.WatchTimer;

import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.kai.R;
import com.belvilio.kai.UnityPlayerActivity;
import com.belvilio.kai.corella.exceptions.CorellaServiceException;
import com.belvilio.kai.corella.models.CorellaError;
import com.belvilio.kai.corella.models.CorellaResult;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.PaginationDirection;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.dialogues.CorellaActionType;
import com.belvilio.kai.corella.models.lookups.BaseLookup;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.corella.responses.lookups.CategoryLookupResponse;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.views.CustomFrameLayout;
import com.belvilio.kai.ui.views.SuggestionTicker;
import com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus;

import java.util.ArrayList;
import java.util.Random;

import app.speech2.MediaPlayback;
import app.speech2.SpeechListener;
import app.speech2.SpeechRecognizerFactory;

/**
 * Implements the recognizer's SpeechListener callbacks, the ticker's suggestion click and the
 * frame layout's visibility change, so this one object receives all three kinds of event.
 */
@Deprecated
public class GameConvoScreen implements SpeechListener, SuggestionTicker.SuggestionClickListener, CustomFrameLayout.VisibilityChangeListener {

  public static final int DEBUG_FLAG = 0;

  @SuppressLint("StaticFieldLeak")
  private static GameConvoScreen instance;
  /**
   * True only between showListeningUi, the one place that sets it, and resetTalkUi, the one place
   * that clears it. It picks which talk button the idle state shows, and it keeps the loading
   * state and returnText up after a reply.
   */
  private boolean inConversation = false;

  private GameInteractor gameInteractor;
  private CustomFrameLayout menuContainer;
  private CustomFrameLayout timeUpContainer;
  private TextView statusText;
  private View animationOverlay;
  private TextView profileNameText;
  private View profileInfoContainer;
  private ImageButton talkButton;
  private ImageButton cancelButton;
  private ImageButton cornerTalkButton;
  private Activity activity;
  private AppCompatImageButton timeUpButton;
  private AppCompatImageButton channelsButton;
  private AppCompatImageButton searchButton;
  private ProgressBar timerProgress;
  /**
   * Latest category lookup or content search, shared with resultListener's follow-up fetches.
   * startConversation cancels the old one before starting another.
   */
  private RequestTask requestTask;
  private View loadingGlobal;
  private TextView returnText;
  private View listeningIndicator;
  private ProgressBar convoMediaProgress;
  /**
   * lastResult and lastResultBean are written only through storePendingResult and are replayed
   * together by replayLastResult.
   */
  private CorellaResult lastResult;
  private CorellaResultBean lastResultBean;
  private Button sayThatAgainButton;
  private SuggestionTicker suggestionTicker;
  private Logger logger = Logger.forClass(GameConvoScreen.class);
  private Handler handler;
  /**
   * The one Corella query in flight, or null. handleQueryResult and the cancel button set it back
   * to null, so a later tap sees no query running.
   */
  private SpeechQueryTask queryTask = null;
  private TextView timeUpText;
  /**
   * Countdown created by startTimeUpCountdown. The reset paths cancel it before hiding the
   * progress bar.
   */
  private LocalClockTimer timeUpTimer;
  private Bitmap swirlBitmap = null;
  private Drawable swirlDrawable = null;
  private AppCompatImageButton pibButton;
  /**
   * Gates both the say-that-again button and replayLastResult. storePendingResult, onStatus and
   * endConversation clear it.
   */
  private boolean hasPendingResult = false;
  private MediaPlayback speechRecognizer;
  private CorellaCallback convoCallbacks;
  private Random random = new Random();
  private GameAssetManager speechOutput;
  /**
   * Starts as an empty string rather than null, so the equals call in clearSentTextIf always has a
   * receiver.
   */
  private String lastSentText = "";
  private Button stopConversationButton;
  /**
   * Reset and started by showContentPlayback. It is stopped on returnFromContent's non-home path,
   * where its seconds become the content's watch duration.
   */
  private WatchTimer watchTimer;
  /**
   * Set only by playContent. returnFromContent stamps the last-watched time and the watch seconds
   * onto whatever object this holds.
   */
  private Content currentContent;
  private AppCompatImageButton favoriteButton;

  /**
   * This is shared by every RequestTask started here, both category lookups and content searches,
   * and it branches on the response type rather than on which call started it.
   */
  final RequestTask.ResultListener resultListener = new RequestTask.ResultListener() {

    @Override
    public void onResult(IHttpRequest iHttpRequest) {
      // Runs for every response, success or not, so the listening indicator never stays up after a
      // lookup or search.
      hideListeningIndicator();
      // Any outcome of the request ends the transition state 200 ms later, so the overlay-driven
      // transition never stays stuck on an error.
      GameConvoScreen.getInstance().clearTransitioningDelayed();
      if (iHttpRequest != null && iHttpRequest.isSuccessful()) {
        if (iHttpRequest.getResponse() instanceof CategoryLookupResponse) {
          ArrayList<BaseLookup> categoryLookupBeanList;
          CategoryLookupResponse categoryLookupResponse = (CategoryLookupResponse) iHttpRequest.getResponse();
          // A null response, a null list and a list with no convos entry all fall through to
          // hiding the overlay below.
          if (!(categoryLookupResponse == null || (categoryLookupBeanList = categoryLookupResponse.getCategoryBeanList()) == null)) {
            for (BaseLookup baseLookup : categoryLookupBeanList) {
              // Only the first lookup whose note is "convos" is used. Its id is cached in
              // preferences, so later conversations skip the category lookup and go straight to
              // content.
              if ("convos".equals(baseLookup.getNote())) {
                AppPreferences.getInstance().setCategoryConvoIdx(baseLookup.getId());
                // The id is read back from preferences rather than from baseLookup, so the fetch
                // uses what the setter stored. Returning here keeps the overlay up, because
                // fetchContent shows it again anyway.
                GameConvoScreen.this.fetchContent(AppPreferences.getInstance().getCategoryConvoIdx(), new SearchParams());
                return;
              }
            }
          }
          // Reached when no entry is noted convos. The stored category id stays -1, so the next
          // startConversation runs the lookup again.
          animationOverlay.setVisibility(View.GONE);
        } else if (iHttpRequest.getResponse() instanceof ContentResponse) {
          ContentResponse contentsResponse = (ContentResponse) iHttpRequest.getResponse();
          // This assumes the content storage, its search params and its pagination params are all
          // non-null. Only the category branch above checks for null.
          if (contentsResponse.getContentStorage().getContentList().size() == 0 && contentsResponse.getContentStorage().getSearchParams().getPaginationParams().getNextPageToken() != null) {
            // An empty page with a next token is turned forward and fetched again, so empty pages
            // are skipped. For example, two empty pages and then one with 3 ids make three fetches
            // and store those 3 ids.
            SearchParams searchParams = contentsResponse.getContentStorage().getSearchParams();
            searchParams.setPaginationDirection(PaginationDirection.next);
            GameConvoScreen.this.fetchContent(AppPreferences.getInstance().getCategoryConvoIdx(), searchParams);
          } else {
            // The whole page of ids and its params are saved before one id is popped, so later
            // startConversation calls play the rest without fetching.
            AppPreferences.getInstance().saveConvoIds(contentsResponse.getContentStorage().getContentList());
            AppPreferences.getInstance().saveSearchParams(contentsResponse.getContentStorage().getSearchParams());
            // With a non-empty list this plays the first stored id. If the stored list came back
            // empty, popConvoId's result is passed on unchecked, and sendTextQuery treats a null
            // or blank id as "nothing to send".
            GameConvoScreen.this.sendStoredQuery(AppPreferences.getInstance().popConvoId());
          }
        }
      } else {
        // On failure the overlay drops at once. A toast appears only when an error body came back,
        // and its text is the string resource named by that error code.
        animationOverlay.setVisibility(View.GONE);
        if (iHttpRequest != null && iHttpRequest.getErrorResponse() != null) {
          ToastHelper.showToastWithDuration(activity, ResourceLookup.getInstance().getStringByName(iHttpRequest.getErrorResponse().errorCode), Toast.LENGTH_LONG);
        }
      }
    }
  };
  private int speechTimeoutCount = 0;


  /**
   * Private, so getInstance is the only way to obtain the shared object.
   */
  private GameConvoScreen() {
  }

  /**
   * Sends the text to the backend as a query
   *
   * @param text to be sent
   * @param isSpeech whether the text came from speech recognition
   */
  private void sendTextQuery(String text, boolean isSpeech) {
    // A null, empty or whitespace-only text takes the else branch and only restores idle controls;
    // for example, "  " trims to empty.
    if (text != null && !text.trim().equals("")) {
      showLoadingIndicator();
      // Only one query is in flight at a time. A newer query cancels the older one, whose
      // onPostExecute then never runs because AsyncTask skips it after cancel.
      if (queryTask != null) {
        queryTask.cancel(true);
      }
      queryTask = new SpeechQueryTask();
      logger.info("sending text.." + text + " fromSTT: " + isSpeech);
      // The flag must be set before execute, because onPostExecute passes it on to
      // handleQueryResult.
      queryTask.setFromStt(isSpeech);
      queryTask.execute(text);
      // Only speech-derived text is logged here as the child's utterance; content ids sent by
      // playContent and sendStoredQuery are not logged.
      if (isSpeech) {
        speechTimeoutCount = 0;
        KaiUserStatIntentService.startLogSpeechToText(activity, System.currentTimeMillis(),
            text, false);
      }

    } else {
      // Outside a conversation, hideLoading also hides returnText unless time is up; in a
      // conversation the text stays.
      hideListeningIndicator();
      showTalkButtonIdle();
      if (!inConversation) {
        hideLoading();
      }
    }


  }

  /**
   * This sends whatever is in returnText rather than a passed-in string, so callers must put the
   * text into returnText first; onSuggestionClick does that.
   */
  private void sendInputFieldQuery(boolean fromStt) {
    // Same cancel-then-start pattern as sendTextQuery. The two differ in the empty case, which
    // here clears the pending result and speaks a no-speech line instead of just going idle.
    if (returnText.getText() != null && !returnText.getText().toString().trim().equals("")) {
      showLoadingIndicator();
      String text = returnText.getText().toString();
      if (queryTask != null) {
        queryTask.cancel(true);
      }
      queryTask = new SpeechQueryTask();
      queryTask.setFromStt(fromStt);
      // The text is read from the view again here rather than reusing the local variable. It is
      // the same value only because nothing changes it in between on the UI thread.
      queryTask.execute(returnText.getText().toString());
      if (fromStt) {
        speechTimeoutCount = 0;
        KaiUserStatIntentService.startLogSpeechToText(activity, System.currentTimeMillis(),
            returnText.getText().toString(), false);
      }

    } else {
      // Clearing the pending result hides nothing by itself, but it stops replayLastResult and
      // showSayThatAgain from using the old reply.
      storePendingResult(false, null, null);
      hideListeningIndicator();
      speechOutput.fetchAnimation(DialogueUtils.pickRandomAudio("NOSPEECH"), "happy");
      if (!inConversation) {
        hideLoading();
      }
    }


  }

  /**
   * Posted to the UI thread so it can be called from timer or animation callbacks. It swaps the
   * home controls for the time-up button, night mode and the TimesUp music.
   */
  private void showTimeUpUi() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        resetTimerProgress();
        timeUpButton.setVisibility(View.VISIBLE);
        channelsButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        talkButton.setVisibility(View.GONE);
        cornerTalkButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        logger.debug("TIMEUP", "initiateTimeUpUi");
        gameInteractor.showNightMode();
        getTimeUpText().setVisibility(View.VISIBLE);
        // The ticker is made unclickable as well as hidden, so suggestions cannot send queries
        // while time is up. resetTalkUi restores the click.
        suggestionTicker.setClickable(false);
        suggestionTicker.setVisibility(View.GONE);
        MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.TimesUp);
        MusicPlayer.getInstance().play();
        setBottomVisibility(View.VISIBLE);

      }
    });
  }

  /**
   * Handles a failed query on the UI thread. The talk button for the current mode comes back, the
   * transition ends 200 ms later, and the error reaches the callbacks only after the UI is reset.
   */
  private void showQueryError(final CorellaError corellaError) {
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {

        hideListeningIndicator();
        hideLoading();
        cancelButton.setVisibility(View.GONE);
        getInstance().clearTransitioningDelayed();
        if (inConversation) {
          cornerTalkButton.setVisibility(View.VISIBLE);
        } else {
          talkButton.setVisibility(View.VISIBLE);
        }

        gameInteractor.stopFrogListening();
        // The home controls and conversation reset are only applied while the menu is not showing,
        // so an error during menu use leaves the menu's UI alone.
        if (menuContainer.getVisibility() != View.VISIBLE) {
          timeUpButton.setVisibility(View.GONE);
          searchButton.setVisibility(View.VISIBLE);
          channelsButton.setVisibility(View.VISIBLE);

          CorellaConversation.getInstance().reset();
          // returnFromContent resets the conversation again and, by time-up state and back-stack
          // depth, picks home, locked home or the current screen.
          returnFromContent();

        }
        if (convoCallbacks != null) {
          convoCallbacks.onCorellaError(corellaError);
        }
      }
    });
  }

  /**
   * The speech flag is accepted but not used in the body; the result goes to the callbacks either
   * way.
   */
  private void handleQueryResult(CorellaResultBean corellaResultBean, boolean speech) {
    // The finished task is dropped so that cancelButton's queryTask check sees no query in flight.
    queryTask = null;
    gameInteractor.stopFrogListening();
    hideListeningIndicator();
    // result is the converted form of the bean. Both go to the callbacks, and only result drives
    // the loading and logging choices below.
    CorellaResult result = CorellaResult.fromCorellaResultBean(corellaResultBean);
    // Suggestions are replaced only when the reply has at least one option; an empty or missing
    // list leaves the ticker as it was.
    if (corellaResultBean.getCorellaResponse().getReplyOptions() != null
        && corellaResultBean.getCorellaResponse().getReplyOptions().length > 0) {
      suggestionTicker.showSuggestions(corellaResultBean.getCorellaResponse().getReplyOptions());
    }
    // For content or answer searches, and during a conversation, the loading state is left up. A
    // follow-up step is expected to hide it; every other action hides it here.
    if (result.getAction() == CorellaActionType.FIND_CONTENT
        || result.getAction() == CorellaActionType.FIND_ANSWER
        || inConversation) {
    } else {
      hideLoading();
    }
    // The reply is logged as a system turn only for actions that are not content or answer
    // lookups. A null action is treated like a lookup and is not logged.
    if (result.getAction() == null || result.getAction() == CorellaActionType.FIND_CONTENT
        || result.getAction() == CorellaActionType.FIND_ANSWER
        || result.getAction() == CorellaActionType.AMBIGUOUS_CONTENT) {
    } else {
      logger.info("Sending ... speech to text:: " + returnText.getText().toString());
      KaiUserStatIntentService.startLogSpeechToText(activity, System.currentTimeMillis(),
          result.getReply(), true);
    }
    // Callbacks run last, after loading and logging, so they see the UI already updated. No
    // callbacks means the reply is dropped silently.
    if (convoCallbacks != null) {
      convoCallbacks.onCorellaResult(corellaResultBean, result);
    }
  }

  /**
   * The profile id is read before the null check on activity, and getPackageName is called on
   * activity first, so this method needs a non-null id and an initialized activity.
   */
  private void broadcastProfileOperation(Long profileId, String operation) {
    Intent explicitByPackageIntent = new Intent();
    explicitByPackageIntent.setPackage(activity.getPackageName());
    // setPackage limits delivery to this app's receivers, and the action string picks which of
    // them gets it.
    explicitByPackageIntent.setAction("com.belvilio.kai.receiver.KaiFcmTokenReceiver");
    // The id travels as a decimal string, for example 42L becomes "42".
    explicitByPackageIntent.putExtra("profile_id", String.valueOf(profileId.longValue()));
    explicitByPackageIntent.putExtra("operation", operation);
    if (activity != null) {
      activity.sendBroadcast(explicitByPackageIntent);
    }
  }

  private void bindViews(View view) {
    // start listening for a question
    talkButton = view.findViewById(R.id.talk_button);
    talkButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onTalkButtonClick();
      }
    }));
    // stop listening questions
    cancelButton = view.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // If a query was already in flight, it is cancelled and recognition is stopped as
        // incomplete, so no second query is sent. Otherwise recognition stops as complete, which
        // can send what was heard so far.
        boolean isSpeech = true;
        if (queryTask != null) {
          queryTask.cancelQuery();
          queryTask = null;
          hideListeningIndicator();
          isSpeech = false;
        }
        gameInteractor.stopFrogListening();

        showTalkButtonIdle();
        long t = System.currentTimeMillis();
        stopRecognition(isSpeech);
        long t2 = System.currentTimeMillis();
        if (DEBUG_FLAG > 3) {
          new StringBuilder().append("stopListening took ").append(t2 - t).append(" ms");
        }
        // Outside a conversation the loading indicator and text are cleared. In one they stay as
        // the conversation UI left them.
        if (!inConversation) {
          hideLoading();
        }


      }
    }));
    animationOverlay = view.findViewById(R.id.animation_overlay);
    // Returning true consumes every touch, so while the overlay is visible the views beneath it
    // get no input.
    animationOverlay.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    cornerTalkButton = view.findViewById(R.id.corner_talk_button);
    cornerTalkButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        startListening();
      }
    }));
    // Button sizes depend on the current orientation and screen size, so these must run after the
    // views are bound and again whenever the configuration changes.
    layoutCornerButton();
    layoutTalkButton();
    // sayThatAgainButton and stopConversationButton are bound in initialize before bindViews is
    // called; calling bindViews earlier would hit null fields.
    sayThatAgainButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Replays only when a result is pending and both stored objects exist; otherwise the tap
        // does nothing.
        replayLastResult();
      }
    });
    stopConversationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stops the gameInteractor talking and listening, clears both texts, then leaves content
        // through returnFromContent.
        resetInputFieldsAndStop();

      }
    });
    timerProgress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The timer gives milliseconds and formatRemainingTime expects seconds, for example 125000
        // ms becomes 125 s and shows "3" minutes.
        long remainingTime = timeUpTimer.getRemainingMillis() / 1000;
        ToastHelper.showShortToast(activity, formatRemainingTime(remainingTime, activity));
      }
    });
  }

  private void bindFavoriteButton() {
    favoriteButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The toggle changes the button state first. The new value is only written to the content
        // during an active conversation whose content was not set through startContent's content
        // path.
        favoriteButton.setSelected(!favoriteButton.isSelected());
        if (CorellaConversation.getInstance().isConvoActive()) {
          if (!CorellaConversation.getInstance().isContentSet()) {
            Content content = CorellaConversation.getInstance().getContent();
            if (content != null) {
              content.setNewFav(favoriteButton.isSelected());
            }
          }
        }
      }
    }));
  }


  /**
   * Each fetch replaces requestTask without cancelling the previous one, so back-to-back fetches
   * from the listener can overlap.
   */
  private void fetchContent(long categoryId, SearchParams searchParams) {
    // Shows the loading indicator and overlay before the request. resultListener always ends the
    // transition 200 ms after any outcome and hides the overlay on failure.
    showLoadingIndicator();
    getInstance().showAnimationOverlay();
    requestTask = new RequestTask(resultListener);
    // ContentApi builds the channel search URL from the category id, and the search params carry
    // the page token used for the next page.
    requestTask.execute(new IHttpRequest[]{new ContentApi().search(ContentApi.getChannelElasticUrl(categoryId), searchParams)});

  }

  /**
   * This is a lazily created singleton with no synchronization, so it is meant to be used from the
   * main thread. initialize must run before any view method is called.
   */
  public static GameConvoScreen getInstance() {
    if (instance == null) {
      instance = new GameConvoScreen();
    }
    return instance;
  }

  /**
   * Shows a toast only; it does not request the permission again.
   */
  private void showPermissionDenied() {
    ToastHelper.showShortToast(activity, activity
        .getString(R.string.permission_already_denied));
  }

  /**
   * True from showBringBackTimeUp or postTimeUpEvent until resetFromTimeUp or exitTimeUp clears
   * it. While it is true, returnText is never shown, and exitTimeUp also clears the back stack.
   */
  private boolean timeUpState = false;

  /**
   * Alpha is set to 0 as well as GONE, so the next fade-in in playTimeUpAnimation starts from
   * transparent. The profile name colour goes back to the normal text colour.
   */
  public void hideTimeUpContainer() {
    timeUpContainer.setAlpha(0f);
    timeUpContainer.setVisibility(View.GONE);
    profileNameText.setTextColor(
        activity.getResources().getColor(R.color.text_color));
  }

  public void returnFromTimeUp() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        gameInteractor.hideNightMode();
        // Music is handled only outside a conversation. A non-background track is switched back,
        // after stopFrogTalking runs, and then music plays.
        if (!CorellaConversation.getInstance().isConvoActive()) {
          if (MusicPlayer.getInstance().getMusicType()
              != MusicPlayer.MusicType.Background) {
            gameInteractor.stopFrogTalking();
            MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.Background);
          }
          MusicPlayer.getInstance().play();
        }
        timeUpButton.setImageResource(R.drawable.ico_time_up);
        getTimeUpText().setVisibility(View.GONE);
        hideLoading();
        hideTimeUpContainer();
        getInstance().resetTalkUi();
      }
    });
  }

  public void resetTimerProgress() {
    // Cancels the countdown and hides the bar on the UI thread, but leaves the bar's progress
    // value untouched; resetProgress also zeroes it.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (timeUpTimer != null) {
          timeUpTimer.cancel();
        }
        timerProgress.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Order matters. currentContent is set for the later watch stats, the playback UI is shown, and
   * then the content id itself is sent as the query text.
   */
  public void playContent(Content content, boolean isContentResult) {
    currentContent = content;
    showContentPlayback(content, isContentResult);
    sendTextQuery(content.getContentId(), false);
  }

  public void hideProgress() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        timerProgress.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Public entry to sendTextQuery for ids popped from AppPreferences, never marked as speech.
   */
  public void sendStoredQuery(String contentId) {
    sendTextQuery(contentId, false);
  }

  /**
   * This must run before anything else touches views. The Handler is bound to the calling thread's
   * looper, so call it on the main thread because recognition errors are posted to it.
   */
  public void initialize(Activity activity, View view, GameInteractor gameInteractor, CorellaCallback convoCallbacks) {
    this.activity = activity;
    handler = new Handler();
    this.gameInteractor = gameInteractor;
    this.convoCallbacks = convoCallbacks;
    profileInfoContainer = view.findViewById(R.id.profile_info_container);
    returnText = view.findViewById(R.id.returnText);
    statusText = view.findViewById(R.id.statusText2);
    timeUpText = view.findViewById(R.id.txt_time_up);
    menuContainer = view.findViewById(
        R.id.fragment_menu_container);
    timeUpContainer = view.findViewById(R.id.fragment_time_up_container);
    profileNameText = view.findViewById(R.id.tv_profile_name);
    timeUpButton = view.findViewById(R.id.btn_time_up);
    channelsButton = view.findViewById(R.id.channels);
    searchButton = view.findViewById(R.id.search);
    timerProgress = view.findViewById(R.id.timer_progress);
    // Determinate mode, so the 0 to 100 values from the clock methods draw as a filled share of
    // the bar.
    timerProgress.setIndeterminate(false);
    loadingGlobal = view.findViewById(R.id.loading_global);
    listeningIndicator = view.findViewById(R.id.loading);
    suggestionTicker = view.findViewById(R.id.suggestion_ticker_container);
    // Ticker clicks come back to onSuggestionClick on this object.
    suggestionTicker.setSuggestionClickListener(this);
    pibButton = view.findViewById(R.id.pib);
    stopConversationButton = view.findViewById(R.id.stop_conversation);
    sayThatAgainButton = view.findViewById(R.id.btn_say_that_again);
    // bindViews needs sayThatAgainButton, stopConversationButton, timerProgress and
    // cornerTalkButton's layout params to be set already, so it must come after those lookups.
    bindViews(view);
    swirlBitmap = ScreenUtils.drawableToBitmap(activity, R.drawable.ic_swirl);
    swirlDrawable = new BitmapDrawable(activity.getResources(), swirlBitmap);
    convoMediaProgress = view.findViewById(R.id.convo_media_progress);
    // A fresh WatchTimer on each initialize; showContentPlayback resets and starts it.
    watchTimer = new WatchTimer();
    favoriteButton = view.findViewById(R.id.fav);
    // favoriteButton is looked up just before its listener is bound, so this order has to stay.
    bindFavoriteButton();
  }

  public void stopTimerProgress() {
    // Unlike resetTimerProgress, the cancel runs on the calling thread and only the hide is
    // posted.
    if (timeUpTimer != null) {
      timeUpTimer.cancel();
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        timerProgress.setVisibility(View.GONE);
      }
    });
  }

  public void initSpeechRecognizer(final boolean askPermission) {
    logger.info("initialize Speech Client called");
    // When permission is missing and askPermission is false, the recognizer is still created.
    // onResume relies on this to build it quietly, and listening itself is gated by permission
    // checks elsewhere.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && askPermission) {
      showPermissionDenied();
    } else {
      // Creating and starting the recognizer happens off the main thread, so speechRecognizer can
      // still be null for a short time after this returns. Callers check for null.
      new Thread(new Runnable() {
        @Override
        public void run() {
          // The recognizer gets this object as its SpeechListener, so onStart, onPartial,
          // onResult, onStatus, onCancel, onStopped and onSuccess all arrive here. Each call
          // builds a new recognizer and replaces the field.
          speechRecognizer = SpeechRecognizerFactory.create("google");
          speechRecognizer.initialize(activity, GameConvoScreen.this);
        }
      }).start();
    }
  }

  public void updateClockProgress(final long millisUntilFinished, final long duration) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // This rounds up so that any time left shows at least 1 percent, for example 1 ms of 60000
        // gives 1 rather than 0.
        int progress = (int) Math
            .ceil(((double) millisUntilFinished) / (double) duration * 100);
        if (GameConvoScreen.DEBUG_FLAG > 3) {
          new StringBuilder().append("Setting clock progress (")
              .append(millisUntilFinished).append(", ").append(duration)
              .append(") ").append(progress);
        }
        timerProgress.setProgress(progress);
      }
    });
  }

  /**
   * True only for the exact size name "x-large". layoutTalkButton uses it to pick the smaller top
   * margin.
   */
  public boolean isXLargeScreen() {
    String screenName = ScreenUtils.getScreenSizeName(activity);
    if (screenName.equals("x-large")) {
      return true;
    }
    return false;
  }


  public void startConversation() {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      // The request codes 121, 122 and 123 tell apart which action asked for the microphone.
      gameInteractor.dispatchPermission(121);
    } else {
      // The conversation is reset and the overlay shown before any request, so the new start does
      // not carry the previous context.
      CorellaConversation.getInstance().reset();
      getInstance().showAnimationOverlay();
      showLoadingIndicator();
      // The older lookup or search is cancelled, so its result cannot start a second fetch through
      // the shared listener.
      if (requestTask != null) {
        requestTask.cancel(true);
        requestTask = null;
      }
      requestTask = new RequestTask(resultListener);
      // A category index of -1 means the convo category has not been resolved yet, so its lookup
      // runs first and the listener then fetches content.
      if (AppPreferences.getInstance().getCategoryConvoIdx() == -1) {
        requestTask.execute(new IHttpRequest[]{new LookupRequests().getCategoryLookup()});
      } else {
        // A stored id is used before a new fetch; the fetch resumes from the saved search params.
        String poppedConvoId = AppPreferences.getInstance().popConvoId();
        if (!TextUtils.isEmpty(poppedConvoId)) {
          sendStoredQuery(poppedConvoId);
        } else {
          fetchContent(AppPreferences.getInstance().getCategoryConvoIdx(), AppPreferences.getInstance().getSearchParams());
        }
      }
    }
  }

  /**
   * Used by the corner talk button. Unlike onTalkButtonClick, it checks permission before the
   * in-progress check, and it always shows the talking controls.
   */
  public void startListening() {
    gameInteractor.stopFrogTalking();
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      gameInteractor.dispatchPermission(122);
    } else {
      // A visible listening indicator means a query or listen is already underway, so a second tap
      // is ignored.
      if (listeningIndicator.getVisibility() == View.VISIBLE) {
        return;
      }
      returnText.setVisibility(View.INVISIBLE);
      showTalkingUi();
      gameInteractor.startFrogListening();
      // resetInputFields is what actually starts recognition, once the UI has been switched.
      resetInputFields();
    }
  }

  /**
   * Stops the ticker and pauses recognition. onResume restarts both, creating the recognizer if it
   * is still null.
   */
  public void onPause() {
    if (suggestionTicker != null) {
      suggestionTicker.stop();
    }
    if (speechRecognizer != null) {
      speechRecognizer.pause();
      gameInteractor.stopFrogListening();
    }
  }

  public void resetProgress() {
    // Zeroes the bar and then hides it through resetTimerProgress, which posts its own runnable,
    // so the hide can land a moment after the zero.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (timeUpTimer != null) {
          timeUpTimer.cancel();
        }
        timerProgress.setProgress(0);
        resetTimerProgress();
      }
    });
  }

  public void onTimeUpTimerElapsed() {
    // resetProgress runs before the switch, so the bar is zeroed and hidden whichever screen is
    // showing.
    resetProgress();
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {

        if (timeUpTimer != null) {
          timeUpTimer.cancel();
        }
        // While on a parental screen the time-up state is cleared. Content and media screens keep
        // their state, and only the profile refresh is broadcast. Every other screen resets to
        // home and restarts background music.
        switch (NavigationWrapper.getInstance().getCurrentScreenTag()) {
          case "Forgot Password View":
          case "Verify Email View":
          case "Change Password View":
          case "Password Prompt View":
            getInstance().returnFromTimeUp();
            break;
          case "video_view":
          case "Text Search View":
          case "Verify Content View":
          case "Removed Items View":
          case "Text Content View":
          case "Channels Sub View":
          case "Game Content View":
          case "Photo View":
          case "Safe Channel View":
          case "Content List View":
          case "Spoken Content View":
            break;
          default:
            resetFromTimeUp();
            if (MusicPlayer.getInstance().getMusicType()
                != MusicPlayer.MusicType.Background) {
              MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.Background);
              logger.debug("MUSIC", "playing music from remove timer");
              if (!CorellaConversation.getInstance().isConvoActive()) {
                MusicPlayer.getInstance().play();
              }
            }
            // The return skips the profile broadcast; only the first two groups of screens reach
            // it.
            return;
        }
        broadcastProfileOperation(AppPreferences.getInstance().getProfileId(), "get_profile");
      }
    });
  }

  public void onResume() {
    if (suggestionTicker != null) {
      suggestionTicker.start();
    }
    if (speechRecognizer != null) {
      speechRecognizer.resume();
    } else {
      initSpeechRecognizer(false);
    }

  }

  public void replayLastResult() {
    // All of these must hold: a pending flag, both stored objects and registered callbacks.
    // Otherwise nothing happens.
    if (hasPendingResult) {
      if ((lastResult != null) && (lastResultBean != null)) {
        if (convoCallbacks != null) {
          convoCallbacks.onCorellaResult(lastResultBean, lastResult);
        }
      }
    }
  }

  /**
   * Must be called before any path that speaks, because speechOutput is used without null checks
   * in onStatus, onCancel, the no-speech branch and both time-up paths.
   */
  public void setSpeechOutput(GameAssetManager speechOutput) {
    this.speechOutput = speechOutput;

  }

  public void layoutCornerButton() {
    RelativeLayout.LayoutParams cornerButtonParams = (RelativeLayout.LayoutParams) cornerTalkButton.getLayoutParams();
    Configuration conf = activity.getResources().getConfiguration();
    int[] dimens = ScreenUtils.getScreenSizePx(activity);
    // Any other orientation value, such as undefined, leaves the sizes unchanged but still
    // reapplies the params.
    switch (conf.orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        // In portrait, dimens[1] is taken as the long side, and landscape swaps the indices. This
        // assumes getScreenSizePx returns width then height as they are in portrait.
        cornerButtonParams.height = (int) (dimens[1] / 7.8);
        // For a 1080 x 1920 portrait screen, height is 1920 / 7.8 = 246 px and width is 1080 / 4 =
        // 270 px.
        cornerButtonParams.width = (int) (dimens[0] / 4);
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        // With the same dimens in landscape, height is 1080 / 7.8 = 138 px and width is 1920 /
        // 3.78 = 507 px.
        cornerButtonParams.height = (int) (dimens[0] / 7.8);
        cornerButtonParams.width = (int) (dimens[1] / 3.78);
        break;
    }
    cornerTalkButton.setLayoutParams(cornerButtonParams);
  }

  public void setLastSentText(String lastSentText) {
    this.lastSentText = lastSentText;
  }

  public void showBringBackTimeUp() {
    // The flag is set before the post. showReturnText inside the runnable therefore leaves
    // returnText as is, unless something cleared the flag first.
    timeUpState = true;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        resetTimerProgress();
        profileNameText.setTextColor(activity.getResources().getColor(R.color.cpb_white));
        setBottomVisibility(View.VISIBLE);
        timeUpButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        channelsButton.setVisibility(View.GONE);
        talkButton.setVisibility(View.GONE);
        cornerTalkButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        pibButton.setVisibility(View.GONE);
        stopConversationButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        gameInteractor.showNightMode();
        getTimeUpText().setVisibility(View.VISIBLE);
        logger.debug("TIMEUP", "bringBackTimeup");
        showReturnText();
        if (!CorellaConversation.getInstance().isConvoActive()) {
          MusicPlayer.getInstance().play();
        }


      }
    });
  }

  /**
   * lastResult and lastResultBean are replaced even when the flag is false, so passing false with
   * nulls fully clears what replayLastResult can play.
   */
  public void storePendingResult(boolean hasPendingResult, CorellaResultBean corellaResultBean, CorellaResult corellaResult) {
    this.hasPendingResult = hasPendingResult;
    lastResult = corellaResult;
    lastResultBean = corellaResultBean;
  }

  /**
   * Shown only with a pending result and off the parental screens. Both texts are cleared, so the
   * button is the only prompt left.
   */
  public void showSayThatAgain() {
    if (hasPendingResult) {
      if (!NavigationWrapper.getInstance().isParentalScreen()) {
        sayThatAgainButton.setVisibility(View.VISIBLE);
        statusText.setText("");
        returnText.setText("");
      }
    }
  }

  public void setBottomVisibility(int visibilty) {
    // The null check lets this run before initialize has bound the container.
    if (profileInfoContainer != null) {
      profileInfoContainer.setVisibility(visibilty);
    }
  }

  public void clearSentTextIf(String text) {
    // This only clears lastSentText if it still matches, so an older callback cannot wipe text
    // that a newer send put there.
    if (lastSentText.equals(text)) {
      lastSentText = "";
    }
  }

  public void clearKeepScreenOn() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The flag is cleared on the current fragment's activity window, so nothing happens while
        // no fragment is current.
        if (NavigationWrapper.getInstance().getCurrentFragment() != null) {
          NavigationWrapper.getInstance().getCurrentFragment().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    });

  }

  @Override
  public void onStatus(final RecognitionStatus recognitionStatus) {
    // The UI work is posted to the handler while the spoken prompt and the log below run at once
    // on the calling thread, so speech may start before the UI has reset.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Every status clears the replayable result and restores the idle talk button, and an
        // active conversation is ended and its content left.
        GameConvoScreen.getInstance().storePendingResult(false, null, null);
        showTalkButtonIdle();
        if (CorellaConversation.getInstance().isConvoActive()) {
          CorellaConversation.getInstance().reset();
          returnFromContent();
        }
        gameInteractor.stopFrogListening();
        if (!inConversation) {
          hideLoading();
        }

        switch (recognitionStatus) {

          case RecognitionError:
          case Intermediate:
          case HotWordMaximumTime:
          case NoMatch:
          case BabbleTimeout:
          case None:
            // The string is built and then thrown away, so nothing is logged. Statuses not listed
            // here show no toast.
            new StringBuilder().append("recognation error ").append(recognitionStatus);
            ToastHelper.showShortToast(activity, ResourceLookup.getInstance().getStringByName("speech_recognition_error"));
            break;
        }
      }
    });
    speechOutput.fetchAnimation(DialogueUtils.pickRandomAudio("NOSPEECH"), "happy");
    // Logs the recording end with false, as the other stop paths do; onStart logs true.
    KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);
  }

  /**
   * Zeroes the bar at once on the calling thread, then resetProgress zeroes it again on the UI
   * thread and hides it.
   */
  public void resetTimerAndProgress() {
    timerProgress.setProgress(0);
    resetProgress();
  }

  public void keepScreenOn() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Counterpart of clearKeepScreenOn. The display stays on until that method clears the
        // flag, and nothing happens while no fragment is current.
        if (NavigationWrapper.getInstance().getCurrentFragment() != null) {
          NavigationWrapper.getInstance().getCurrentFragment().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    });
  }

  @Override
  public void onStopped() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The talk button goes idle only outside a conversation; in one, the controls are left to
        // the conversation flow.
        gameInteractor.stopFrogListening();
        if (!CorellaConversation.getInstance().isConvoActive()) {
          showTalkButtonIdle();
        }
        // Whatever partial text reached returnText is sent as the query. Empty text instead speaks
        // the no-speech prompt.
        sendInputFieldQuery(true);
      }
    });
  }

  public void clearTexts() {
    returnText.setText("");
    statusText.setText("");
  }

  public void layoutTalkButton() {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) talkButton.getLayoutParams();
    ViewGroup.MarginLayoutParams buttonMLayoutParam = (ViewGroup.MarginLayoutParams) talkButton.getLayoutParams();
    Configuration conf = activity.getResources().getConfiguration();
    int[] dimens = ScreenUtils.getScreenSizePx(activity);
    switch (conf.orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        // The top margin is a fraction of the short side, for example 1080 x .727 = 785 px, or
        // .675 on x-large screens.
        layoutParams.height = dimens[1] / 4;
        layoutParams.width = (int) (dimens[0] / 3.5);
        talkButton.setLayoutParams(layoutParams);
        // The layout params and the margin params are the same object, so the size set just above
        // is kept when the margins are applied.
        buttonMLayoutParam
            .setMargins(0, isXLargeScreen() ? (int) (dimens[0] * .675) : (int) (dimens[0] * .727), 0, 0);
        talkButton.setLayoutParams(buttonMLayoutParam);
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        // In landscape on 1080 x 1920, height is 1080 / 4.26 = 253 px, width is 1920 / 3.4 = 564
        // px and the top margin is 1920 x 0.375 = 720 px.
        layoutParams.height = (int) (dimens[0] / 4.26);
        layoutParams.width = (int) (dimens[1] / 3.4);
        talkButton.setLayoutParams(layoutParams);
        buttonMLayoutParam.setMargins(0, (int) (dimens[1] * 0.375), 0, 0);
        talkButton.setLayoutParams(buttonMLayoutParam);
        break;
    }
  }

  @Override
  public void onResult(final String result) {
    if (DEBUG_FLAG > 3) {
      new StringBuilder().append("recognition complete ").append(result);
    }
    gameInteractor.stopFrogListening();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        returnText.setText(result);
        statusText.setText(result);
        sendTextQuery(result, true);
        if (!CorellaConversation.getInstance().isConvoActive()) {
          showTalkButtonIdle();
        }
        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);
      }
    });

  }

  public void hideAllTexts() {
    // Stops TtsSpeaker output, then hides the texts, the time-up container and both talk buttons,
    // but not the cancel button.
    TtsSpeaker.getInstance().stop();
    timeUpContainer.setVisibility(View.GONE);
    returnText.setVisibility(View.GONE);
    statusText.setVisibility(View.GONE);
    talkButton.setVisibility(View.GONE);
    cornerTalkButton.setVisibility(View.GONE);
  }

  public void updateClockProgressWithText(final long millisUntilFinished, final long duration) {
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // The bar is not forced visible on the video screen, but the toast with minutes left still
        // shows there.
        if (!NavigationWrapper.getInstance().getCurrentScreenTag().equals("video_view")) {
          timerProgress.setVisibility(View.VISIBLE);
        }
        // This truncates, unlike updateClockProgress, so the two can differ by 1, for example 59.5
        // percent shows as 59 here and 60 there.
        int progress = (int) ((((double) millisUntilFinished) / (double) duration) * 100);
        if (GameConvoScreen.DEBUG_FLAG > 3) {
          new StringBuilder().append("Setting clock progress (")
              .append(millisUntilFinished).append(", ").append(duration)
              .append(") ").append(progress);
        }
        timerProgress.setProgress(progress);
        // The value passed here is milliseconds and formatRemainingTime expects seconds, so it is
        // converted first, matching the timer's own toast.
        String remainingTime = formatRemainingTime(millisUntilFinished / 1000, activity);
        ToastHelper.showShortToast(activity, remainingTime);
      }
    });
  }

  @Override
  public void onCancel() {
    logger.debug("CONVO", "speech timeout");

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (CorellaConversation.getInstance().isConvoActive()) {
          logger.debug("CONVO", "was in converstion mode");
          // The count only grows during conversations. The first silence gets a nudge; the second
          // speaks the stop text, resets to 0 and clears the context.
          speechTimeoutCount++;
          if (speechTimeoutCount == 1) {
            String speechReply = DialogueUtils.pickRandomAudio("IF_NOT_SPOKEN");
            speechOutput.fetchAnimation(speechReply, "happy");
          } else {
            String speechReply = DialogueUtils.pickRandomAudio("STOP_TEXT");
            speechOutput.fetchAnimation(speechReply, "happy");
            speechTimeoutCount = 0;
            CorellaConversation.getInstance().resetContext();
          }
        } else {
          logger.debug("CONVO", "was not in converstion mode");
          String speechReply = DialogueUtils.pickRandomAudio("NOSPEECH");
          speechOutput.fetchAnimation(speechReply, "happy");
        }
        // The recording end is logged in every branch, after the reply animation is requested.
        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);
      }
    });
  }

  /**
   * Leaves conversation mode. The home talk button comes back, corner and cancel are hidden, and
   * both the talk button and the ticker become clickable again after stopAllInput or showTimeUpUi
   * disabled them.
   */
  public void resetTalkUi() {
    inConversation = false;
    cornerTalkButton.setVisibility(View.GONE);
    talkButton.setVisibility(View.VISIBLE);
    cancelButton.setVisibility(View.GONE);
    favoriteButton.setVisibility(View.GONE);
    statusText.setVisibility(View.INVISIBLE);
    talkButton.setClickable(true);
    suggestionTicker.setClickable(true);
  }

  /**
   * Marks navigation as transitioning and shows the touch-swallowing overlay. clearPendingFlag or
   * resultListener undo it, with the transition flag cleared 200 ms later.
   */
  public void showAnimationOverlay() {
    NavigationWrapper.getInstance().setTransitioning(true);
    animationOverlay.setVisibility(View.VISIBLE);
  }

  /**
   * Hides the animation overlay that showAnimationOverlay put up and ends the transition state.
   */
  public void clearPendingFlag() {
    animationOverlay.setVisibility(View.GONE);
    clearTransitioningDelayed();
  }

  @Override
  public void onSuggestionClick(String suggestion) {
    returnText.setText(suggestion);
    showReturnText();
    // Speech output is stopped before the send, so the previous reply does not keep playing over
    // the new query.
    TtsSpeaker.getInstance().stop();
    sendInputFieldQuery(false);
  }

  public void showListeningUi() {
    cornerTalkButton.setVisibility(View.VISIBLE);
    talkButton.setVisibility(View.GONE);
    cancelButton.setVisibility(View.GONE);
    returnText.setVisibility(View.GONE);
    suggestionTicker.setVisibility(View.GONE);
    statusText.setVisibility(View.VISIBLE);
    // The only assignment of true to inConversation; every mode-dependent layout choice follows
    // from here.
    inConversation = true;
  }

  /**
   * Leaves only the cancel button visible among the talk controls; inConversation is left as it
   * was.
   */
  public void showTalkingUi() {
    talkButton.setVisibility(View.GONE);
    cornerTalkButton.setVisibility(View.GONE);
    cancelButton.setVisibility(View.VISIBLE);
    talkButton.setVisibility(View.GONE);
  }

  @Override
  public void onSuccess() {
    // Sends whatever returnText holds as speech, as onStopped does, then logs the recording end.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        gameInteractor.stopFrogListening();
        sendInputFieldQuery(true);
        KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(),
            false);

      }
    });

  }

  public void showContentPlayback(Content content, boolean isContentResult) {
    // Playback started after time ran out first leaves time-up mode, which also clears the back
    // stack when timeUpState was set.
    if (ClockController.getInstance().isTimerEnded()) {
      exitTimeUp();
      hideTimeUpText();
    }
    // Reset before start, so the watch seconds count from this content only.
    watchTimer.reset();
    watchTimer.start();
    channelsButton.setVisibility(View.INVISIBLE);
    timeUpButton.setVisibility(View.INVISIBLE);
    searchButton.setVisibility(View.INVISIBLE);
    talkButton.setVisibility(View.INVISIBLE);
    statusText.setVisibility(View.GONE);
    cancelButton.setVisibility(View.INVISIBLE);
    cornerTalkButton.setVisibility(View.GONE);
    pibButton.setVisibility(View.INVISIBLE);
    stopConversationButton.setVisibility(View.VISIBLE);
    if (content != null) {
      favoriteButton.setSelected(content.getFavorite());
    }
    setBottomVisibility(View.INVISIBLE);
    getInstance().clearTransitioningDelayed();
    gameInteractor.ConvoNoMedia();
    MusicPlayer.getInstance().stop();
    ((UnityPlayerActivity) activity).lockScreenOff();
    // Resetting the silence count gives each content the nudge-first behaviour of onCancel again.
    speechTimeoutCount = 0;
    // startContent gets the content and whether it came from a search; the toggle visibility below
    // uses the same flag.
    CorellaConversation.getInstance().startContent(content, isContentResult);
    // The favorite toggle is hidden for search results and shown for browsed content.
    favoriteButton.setVisibility(isContentResult ? View.INVISIBLE : View.VISIBLE);
    NavigationWrapper.getInstance().setToolbarVisible(false);
  }

  /**
   * Restores the home controls without touching conversation state, texts or music.
   */
  public void showHomeUi() {
    timeUpButton.setVisibility(View.GONE);
    searchButton.setVisibility(View.VISIBLE);
    channelsButton.setVisibility(View.VISIBLE);
    talkButton.setVisibility(View.VISIBLE);
    pibButton.setVisibility(View.VISIBLE);
    setBottomVisibility(View.VISIBLE);
  }

  @Override
  public void onStart() {
    // Logs the recording start with true; the stop paths log false.
    KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), true);
  }


  public void returnFromContent() {
    // isContentSet must be read before reset, which clears it.
    boolean isContent = CorellaConversation.getInstance().isContentSet();
    final CorellaConversation instance = CorellaConversation.getInstance();
    instance.reset();
    // If time ran out and no content was set, the screen goes back to home in locked time-up mode.
    // Otherwise the back stack depth picks between restoring home (depth 1) or staying on the
    // current screen.
    if (ClockController.getInstance().isTimerEnded() && !isContent) {
      NavigationWrapper.getInstance().resetToHome();
      hideConvoProgress();
      // An incomplete stop, so nothing heard so far is sent as a query.
      stopRecognition(false);
      MusicPlayer.getInstance().play();
      gameInteractor.clearConversationMode();
      NavigationWrapper.getInstance().setToolbarVisible(true);
      clearTexts();
      getInstance().clearTransitioningDelayed();
      ((UnityPlayerActivity) activity).unlockScreenOff();
      ((UnityPlayerActivity) activity).zoomIn();
      convoMediaProgress.setVisibility(View.GONE);
      channelsButton.setVisibility(View.INVISIBLE);
      timeUpButton.setVisibility(View.VISIBLE);
      profileNameText.setTextColor(
          activity.getResources().getColor(R.color.cpb_white));
      searchButton.setVisibility(View.INVISIBLE);
      talkButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.GONE);
      cornerTalkButton.setVisibility(View.GONE);
      pibButton.setVisibility(View.GONE);
      stopConversationButton.setVisibility(View.GONE);
      favoriteButton.setVisibility(View.GONE);
      setBottomVisibility(View.GONE);

    } else {
      // Depth 1 is treated as the home screen: home controls return, the toolbar shows, and zoomIn
      // runs on the activity.
      if (NavigationWrapper.getInstance().getFragmentManager().getBackStackEntryCount() == 1) {
        channelsButton.setVisibility(View.VISIBLE);
        timeUpButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        talkButton.setVisibility(View.VISIBLE);
        convoMediaProgress.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        cornerTalkButton.setVisibility(View.GONE);
        pibButton.setVisibility(View.VISIBLE);
        stopConversationButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        setBottomVisibility(View.VISIBLE);
        hideConvoProgress();
        stopRecognition(false);
        MusicPlayer.getInstance().play();
        gameInteractor.clearConversationMode();
        NavigationWrapper.getInstance().setToolbarVisible(true);
        clearTexts();
        getInstance().clearTransitioningDelayed();
        ((UnityPlayerActivity) activity).unlockScreenOff();
        ((UnityPlayerActivity) activity).zoomIn();
      } else {
        // Deeper stacks keep the current screen. zoomOut runs, only the conversation controls are
        // hidden, and the home buttons keep their state.
        getInstance().getGameInteractor().zoomOut();
        convoMediaProgress.setVisibility(View.GONE);
        watchTimer.stop();
        timeUpButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        cornerTalkButton.setVisibility(View.GONE);
        stopConversationButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        stopRecognition(false);
        hideConvoProgress();
        MusicPlayer.getInstance().play();
        gameInteractor.clearConversationMode();
        clearTexts();
        getInstance().clearTransitioningDelayed();
        ((UnityPlayerActivity) activity).unlockScreenOff();
        NavigationWrapper.getInstance().setToolbarVisible(true);
        // The watch stats are only recorded on the non-home path, after watchTimer.stop so the
        // seconds are final, and before the reset.
        if (currentContent != null) {
          currentContent.setLastWatchedAt(System.currentTimeMillis());
          currentContent.setWatchDuration(watchTimer.getWatchSeconds());
        }
        // Reset after the stats are read, so the next content starts counting from zero.
        watchTimer.reset();
        ((UnityPlayerActivity) activity).unlockScreenOff();

      }

    }

  }

  public void showConvoProgress() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        convoMediaProgress.setVisibility(View.VISIBLE);
      }
    });
  }


  @Override
  public void onPartial(final String text) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        String current = returnText.getText().toString().trim();
        // A partial result only replaces the shown text when it is longer after trimming, so a
        // shorter revision from the recognizer never shrinks it.
        if (text.trim().length() > current.length()) {
          returnText.setText(text);
          statusText.setText(text);
        }
      }
    });
  }

  public void showTalkControls() {
    talkButton.setVisibility(View.VISIBLE);
    pibButton.setVisibility(View.VISIBLE);
    cancelButton.setVisibility(View.GONE);
    returnText.setVisibility(View.VISIBLE);


  }

  public GameAssetManager getSpeechOutput() {
    return speechOutput;
  }

  public void showLoadingGlobal() {
    // The timer bar is hidden while the global loading view shows, and hideLoadingGlobal does not
    // bring it back.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        timerProgress.setVisibility(View.GONE);
        loadingGlobal.setVisibility(View.VISIBLE);
      }
    });
  }

  public GameInteractor getGameInteractor() {
    return gameInteractor;
  }


  public void hideTimeUpButton() {
    timeUpButton.setVisibility(View.GONE);
  }

  /**
   * Negative input, for example -30 s, also gives "0" with no unit, since ceil(-0.5) is -0.0 and
   * casts to 0.
   */
  public String formatRemainingTime(long time, Context context) {
    // Minutes are rounded up, for example 61 s becomes 2 and 0 s becomes "0" with no unit. The
    // long goes through int, so huge inputs would wrap.
    long minutes = (int) Math.ceil((time / 60.0));
    String formattedTime = String.valueOf(minutes);
    if (minutes > 0) {
      formattedTime += " ";
      // The plural form is chosen from the minute count, so 1 and 3 can get different wording from
      // the plurals resource.
      formattedTime += context.getResources().getQuantityString(
          R.plurals.remaining_minutes, (int) minutes);
    }
    return formattedTime;
  }

  public void endConversation(boolean shouldPlaySwirlAnimation) {
    // Cleared first, so the say-that-again path cannot replay the ended conversation.
    hasPendingResult = false;
    SoftKeyboardManager.getInstance().hideComplete(activity.getCurrentFocus());
    gameInteractor.zoomIn();
    stopConversationButton.setVisibility(View.GONE);
    favoriteButton.setVisibility(View.GONE);
    pibButton.setVisibility(View.GONE);
    // Reset before either path, so the isConvoActive check inside stopRecognition sees no
    // conversation and resumes music.
    CorellaConversation.getInstance().reset();
    // The swirl path speaks "time up" after the fade-in and fade-out. The other path shows the
    // container fully opaque, fades it out, and speaks at once.
    if (shouldPlaySwirlAnimation) {
      playTimeUpAnimation();
      resetTimerProgress();
      hideAllControls();
      stopAllInput();
    } else {
      resetTimerProgress();
      hideAllControls();
      stopAllInput();
      profileNameText.setTextColor(
          activity.getResources().getColor(R.color.cpb_white));
      timeUpContainer.setVisibility(View.VISIBLE);
      timeUpContainer.setAlpha(1f);
      ObjectAnimator fadeOut;
      // Navigation goes home before showTimeUpUi, so the time-up controls are laid over the home
      // screen.
      NavigationWrapper.getInstance().resetToHome();
      showTimeUpUi();
      fadeOut = ObjectAnimator.ofFloat(timeUpContainer, "alpha", 0f).setDuration(2000);
      fadeOut.start();
      speechOutput.fetchAnimation(DialogueUtils.pickRandomAudio("TIMEUP"), "happy");
    }
    // The in-flight query is cancelled last, so a late result cannot reopen the conversation UI.
    if (queryTask != null) {
      queryTask.cancel(true);
    }

  }

  public MediaPlayback getSpeechRecognizer() {
    return speechRecognizer;
  }

  public void showLoadingIndicator() {
    RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) listeningIndicator.getLayoutParams();
    // addRule changes the params object in place, and setLayoutParams afterwards makes the view
    // lay out with it.
    if (inConversation) {
      loadingParams.addRule(RelativeLayout.ABOVE, R.id.statusText2);
      loadingParams.addRule(RelativeLayout.ALIGN_START, R.id.statusText2);
      // Setting the rule to 0 removes bottom anchoring so that ABOVE takes effect; the indicator
      // then sits above whichever text field is active.
      loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
    } else {

      loadingParams.addRule(RelativeLayout.ABOVE, R.id.returnText);
      loadingParams.addRule(RelativeLayout.ALIGN_START, R.id.returnText);
      loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
    }
    listeningIndicator.setLayoutParams(loadingParams);
    listeningIndicator.setVisibility(View.VISIBLE);
  }

  @Override
  @Deprecated
  public void onVisibilityChanged(int i) {
    if (menuContainer.getVisibility() == View.VISIBLE) {
      showReturnText();
    } else {
      // While time is up the home controls stay hidden; the player resume call runs either way.
      if (!ClockController.getInstance().isTimerEnded()) {
        showHomeUi();
        hideLoading();
      }
      getGameInteractor().setOnUnityPlayerResume();
    }
  }

  /**
   * Each query creates a new task, because an AsyncTask can execute only once.
   */
  private class SpeechQueryTask extends AsyncTask<String, Integer, CorellaResultBean> {
    private boolean cancelled = false;
    private boolean fromStt = false;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the UI thread;
     * AsyncTask orders those callbacks so the value is seen.
     */
    private CorellaError corellaError;

    public SpeechQueryTask() {
    }

    /**
     * The flag is needed as well as cancel, since onPostExecute checks it to drop a result that
     * was already delivered.
     */
    public void cancelQuery() {
      cancelled = true;
      cancel(true);
    }

    @Override
    protected CorellaResultBean doInBackground(String... params) {
      // Only the first argument is used; both callers pass exactly one string.
      String text = params[0];

      try {
        if (GameConvoScreen.DEBUG_FLAG > 3) {
          new StringBuilder().append("calling with ").append(text);
        }
        // A service exception returns null, and onPostExecute turns that into showQueryError with
        // the stored error.
        return CorellaConversation.getInstance().sendUtterance(text);
      } catch (CorellaServiceException e) {
        corellaError = new CorellaError(e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(CorellaResultBean result) {
      logger.info("Cancel " + cancelled + " frmSTT:: " + fromStt);
      if (!cancelled) {
        // A null result with no service exception also reaches showQueryError, and the callbacks
        // then get a null error.
        if (result != null) {
          handleQueryResult(result, fromStt);
        } else {
          showQueryError(corellaError);
        }
      }
    }

    public void setFromStt(boolean fromStt) {
      this.fromStt = fromStt;
    }

    /**
     * Empty, so a cancelled task leaves all UI cleanup to whoever cancelled it.
     */
    @Override
    protected void onCancelled() {
    }
  }

  public int getTimerProgress() {
    return timerProgress.getProgress();
  }

  public void hideLoading() {
    hideListeningIndicator();
    // returnText stays visible while time is up or during a conversation.
    if (!timeUpState && !inConversation) {
      returnText.setVisibility(View.INVISIBLE);
    }
  }

  public TextView getTimeUpText() {
    return timeUpText;
  }

  /**
   * Shows the talk button for the current mode and hides cancel; it never hides the other talk
   * button.
   */
  public void showTalkButtonIdle() {
    if (inConversation) {
      cornerTalkButton.setVisibility(View.VISIBLE);
    } else {
      talkButton.setVisibility(View.VISIBLE);
    }
    cancelButton.setVisibility(View.GONE);

  }

  public void clearTransitioningDelayed() {
    // ends the transition state a short moment later
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        NavigationWrapper.getInstance().setTransitioning(false);
      }
    }, 200);
  }

  public void postTimeUpEvent() {
    // The flag is set before the post. The event goes to the bus only after the bar is reset, from
    // the UI thread.
    timeUpState = true;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        resetTimerAndProgress();
        BusProvider.getInstance().postToUIThread(new TimeUpEvent());
      }
    });
  }

  /**
   * Hides every home control and the bottom container while video plays; showHomeUi brings them
   * back.
   */
  public void hideDuringVideo() {
    timeUpButton.setVisibility(View.GONE);
    searchButton.setVisibility(View.INVISIBLE);
    channelsButton.setVisibility(View.INVISIBLE);
    talkButton.setVisibility(View.GONE);
    pibButton.setVisibility(View.GONE);
    favoriteButton.setVisibility(View.GONE);
    setBottomVisibility(View.GONE);
  }

  public void playTimeUpAnimation() {


    // The navigation to the time-up view is logged before anything animates.
    KaiUserStatIntentService.startLogNavigation(activity, System.currentTimeMillis(), "Time Up View");

    profileNameText.setTextColor(
        activity.getResources().getColor(R.color.cpb_white));

    // Each animator is given one target value, so it starts from the view's current alpha: 0 after
    // hideTimeUpContainer, or 1 if the container was left opaque.
    timeUpContainer.setVisibility(View.VISIBLE);

    // The fade-in, 2 s, then navigates home and starts the fade-out, another 2 s, whose end speaks
    // "time up". The full sequence lasts about 4 s.
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(timeUpContainer, "alpha", 1f).setDuration(2000);
    final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(timeUpContainer, "alpha", 0f).setDuration(2000);

    fadeOut.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        speechOutput.fetchAnimation(DialogueUtils.pickRandomAudio("TIMEUP"), "happy");
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    fadeIn.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        NavigationWrapper.getInstance().resetToHome();
        gameInteractor.setOnUnityPlayerResume();
        fadeOut.start();
        showTimeUpUi();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    logger.debug("START_CLOCK", "Animation timeup isTimeUPState:: " + timeUpState);
    fadeIn.start();


  }

  public void hideConvoProgress() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        convoMediaProgress.setVisibility(View.GONE);
      }
    });
  }

  public void requestTimeUpCheck() {
    gameInteractor.showTimeupWithCheck();
  }

  public void hideLoadingGlobal() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadingGlobal.setVisibility(View.GONE);
      }
    });
  }

  public void showTimerIfNotVideo() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!NavigationWrapper.getInstance().getCurrentScreenTag().equals("video_view")) {
          timerProgress.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  public void hideListeningIndicator() {
    listeningIndicator.setVisibility(View.GONE);
  }

  public void showTimerIfRunning() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Shows the bar only for a running countdown; a cancelled or finished timer leaves it
        // hidden.
        if (timeUpTimer != null && timeUpTimer.isRunning()) {
          timerProgress.setVisibility(View.VISIBLE);
        }
      }
    });
  }


  public void hideSayThatAgain() {
    sayThatAgainButton.setVisibility(View.GONE);
  }

  public void resetInputFields() {
    hideSayThatAgain();
    returnText.setText("");
    statusText.setText("");
    // Listening is only started once the recognizer exists; until then the UI changes but no audio
    // is captured.
    if (speechRecognizer != null) {
      TtsSpeaker.getInstance().stop();
      MusicPlayer.getInstance().stop();
      speechRecognizer.start();
    }
  }

  /**
   * Hides the talk, cancel and text controls, but not the home buttons or the favorite toggle.
   */
  public void hideAllControls() {
    talkButton.setVisibility(View.GONE);
    cornerTalkButton.setVisibility(View.GONE);
    cancelButton.setVisibility(View.GONE);
    returnText.setVisibility(View.INVISIBLE);
    statusText.setVisibility(View.INVISIBLE);
    sayThatAgainButton.setVisibility(View.GONE);
    stopConversationButton.setVisibility(View.GONE);
  }

  public void onTalkButtonClick() {
    gameInteractor.stopFrogTalking();
    if (listeningIndicator.getVisibility() == View.VISIBLE) {
      return;
    }
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      gameInteractor.dispatchPermission(123);
      return;
    }
    // In an active conversation the controls are left as they are, and only listening starts.
    if (!CorellaConversation.getInstance().isConvoActive()) {
      showTalkingUi();
    }
    showReturnText();
    gameInteractor.startFrogListening();
    resetInputFields();
  }

  public void showReturnText() {
    // timeUpState is the only gate, so the text stays hidden during time-up whoever calls this.
    if (!timeUpState) {
      returnText.setVisibility(View.VISIBLE);
    }
  }

  public void startTimeUpCountdown(final long remainingTime, final long duration) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A running countdown is cancelled and replaced, so only one timer drives the bar.
        if (timeUpTimer != null) {
          timeUpTimer.cancel();
        }
        // The inputs are in seconds and are converted to ms with a 1 s tick, for example 300
        // becomes 300000.
        timeUpTimer = new LocalClockTimer(remainingTime * 1000, duration * 1000, 1000);
        timeUpTimer.start();
      }
    });
  }

  public void resetFromTimeUp() {

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The flag is cleared first on the UI thread. Home is restored only when no conversation
        // is active, so a running conversation keeps its controls.
        timeUpState = false;
        logger.debug("TIMEUP", "backstackentrycount : " + NavigationWrapper.getInstance().getBackStackSize());
        if (!CorellaConversation.getInstance().isConvoActive()) {
          timeUpButton.setVisibility(View.GONE);
          searchButton.setVisibility(View.VISIBLE);
          channelsButton.setVisibility(View.VISIBLE);
          pibButton.setVisibility(View.VISIBLE);
          stopConversationButton.setVisibility(View.GONE);
          favoriteButton.setVisibility(View.GONE);
          setBottomVisibility(View.VISIBLE);
          gameInteractor.hideNightMode();
          getTimeUpText().setVisibility(View.GONE);
          hideLoading();
          hideTimeUpContainer();
          getInstance().resetTalkUi();

        }
        if (!CorellaConversation.getInstance().isConvoActive()) {
          if (MusicPlayer.getInstance().getMusicType()
              != MusicPlayer.MusicType.Background) {
            gameInteractor.stopFrogTalking();
            MusicPlayer.getInstance().setMusicType(MusicPlayer.MusicType.Background);
          }
          MusicPlayer.getInstance().play();
        }
      }
    });
  }

  /**
   * Stops the gameInteractor talking and listening and clears both texts before returnFromContent,
   * whose branches clear them again.
   */
  public void resetInputFieldsAndStop() {
    getGameInteractor().stopFrogTalking();
    getGameInteractor().stopFrogListening();
    returnText.setText("");
    statusText.setText("");
    returnFromContent();
  }

  public void exitTimeUp() {
    // The navigator's stack is the time-up's own (password, timer) only while time-up is on.
    if (timeUpState) {
      NavigationWrapper.getInstance().clearBackStack();
    }
    timeUpState = false;
    gameInteractor.hideNightMode();
    timeUpButton.setVisibility(View.GONE);
    searchButton.setVisibility(View.VISIBLE);
    channelsButton.setVisibility(View.VISIBLE);
    hideLoading();
    hideTimeUpContainer();
    getInstance().resetTalkUi();
    if (!CorellaConversation.getInstance().isConvoActive()) {
      MusicPlayer.getInstance().play();
    }
  }

  /**
   * Disables the talk button's clicks as well as clearing text and stopping recognition;
   * resetTalkUi makes it clickable again.
   */
  public void stopAllInput() {
    clearTexts();
    gameInteractor.stopFrogTalking();
    stopRecognition(false);
    gameInteractor.stopFrogListening();
    talkButton.setClickable(false);
  }

  public void hideTimeUpText() {
    getTimeUpText().setVisibility(View.GONE);
  }

  public void stopRecognition(boolean isComplete) {
    if (speechRecognizer != null) {
      if (!CorellaConversation.getInstance().isConvoActive()) {
        MusicPlayer.getInstance().play();
      }
      // stopListening is only called on an active session. Music resumes first unless a
      // conversation is running.
      if (speechRecognizer.isListening()) {
        speechRecognizer.stopListening(isComplete);
      }
    }
    // Only a complete stop is logged here as a recording end.
    if(isComplete){
      KaiUserStatIntentService.startLogRecording(activity, System.currentTimeMillis(), false);
    }


    // A complete stop sends the heard text only when no query is already loading, so this does not
    // duplicate one started by a recognition callback.
    if (listeningIndicator.getVisibility() != View.VISIBLE) {
      if (isComplete) {
        sendInputFieldQuery(true);
      }
    }

  }
}
