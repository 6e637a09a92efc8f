/*
 * Turns content actions such as favorites, watchlist, blocking, safelist and moderation into
 * Intents for this service and carries them out as server calls. The static enqueue helpers pack
 * an Action value and the models into an Intent. onHandleIntent switches on that value, and each
 * handler runs one request through ContentApi or KaiRequestFactory. Outcomes go back in three
 * ways: bus events posted to the UI thread, broadcasts limited to this package, or a Bundle that
 * reportError sends to the static errorReceiver. That receiver is shared by every instance. A
 * SET_ERROR_RECEIVER intent must register it before errors can reach it, and CLEAR_ERROR_RECEIVER
 * drops it again.
 */
package com.belvilio.kai.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.api.ContentApi;
import app.api.KaiRequestFactory;
import app.prefs.AppPreferences;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.BaseResponse;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.corella.models.contents.BlockedTextContent;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.BlockResponse;
import com.belvilio.kai.corella.responses.LiveVideoModerationResponse;
import com.belvilio.kai.corella.responses.UnblockResponse;
import com.belvilio.kai.corella.responses.profiles.ProfileOperationResponse;
import com.belvilio.kai.corella.responses.reward.RewardAnnouncementResponse;
import com.belvilio.kai.events.ContentSafeListAddEvent;
import com.belvilio.kai.events.ContentStatusEvent;

public class KaiContentActionIntentService extends QueuedIntentService {
    /**
     * Used by every handler except handleLiveVideoModeration, which builds its own local
     * ContentApi instead.
     */
    private ContentApi contentApi;

    /**
     * Extra key for the Action int. onHandleIntent reads it with a default of 0, so an intent
     * without it is handled as ADD_FAVORITE. reportError reuses the same key inside its result
     * Bundle.
     */
    public static final String KEY_ACTION = "key_action";
    public static final String KEY_CONTENT_MODEL = "key_content_model";
    public static final String KEY_TXT_CONTENT_MODEL = "key_txt_content_model";
    /**
     * Read only by handleRemoveFromWatchlist, and no enqueue helper in this class sets these two
     * extras, so callers build that intent themselves.
     */
    public static final String KEY_REMOVE_FROM_WATCHLIST_ID = "key_remove_from_watchlist_id";
    public static final String KEY_REMOVE_FROM_WATCHLIST_SOURCE = "key_remove_from_watchlist_source";
    public static final String KEY_ERROR_RECEIVER = "key_error_receiver";
    public static final String KEY_TITLE = "key_title";
    /**
     * Optional in unblock and blocked-text intents. The helpers that take no profile leave it out,
     * and the handlers then pass a null Profile to ContentApi.
     */
    public static final String KEY_PROFILE = "key_profile";
    public static final String KEY_SPOKEN_CONTENT_QUESTION = "key_spoken_content_question";
    public static final String KEY_SPOKEN_CONTENT_ANSWER = "key_spoken_content_answer";

    /**
     * Read only by handleFavoriteUpdate. When the extra is absent, KEY_SHOULD_CALL_FAV defaults to
     * true and KEY_IS_PARENTAL to false.
     */
    public static final String KEY_SHOULD_CALL_FAV = "key_should_call_fav";
    public static final String KEY_IS_PARENTAL = "key_is_parental";

    /**
     * Serves both as the Bundle key in reportError and as the extra key in the error broadcast
     * from handleBlockedText.
     */
    public static final String ERROR_CODE = "error_code";
    /** Action values passed with KEY_ACTION and dispatched by onHandleIntent */
    public static final class Action {

        /**
         * Each value is a case label in onHandleIntent, so the values must stay distinct.
         * reportError is also called with the bare ints 3, 9 and 11 as the action, and receivers
         * see whatever int was passed.
         */
        public final static int ADD_FAVORITE = 0;
        public final static int UPDATE_PROFILE = 1;
        public final static int UNBLOCK_WITH_PROFILE = 2;
        public final static int DELETE_FORM_WATCHLIST = 3;
        public final static int REMOVE_FAVORITE = 4;
        public final static int BLOCK = 5;
        public final static int SET_ERROR_RECEIVER = 7;
        public final static int CLEAR_ERROR_RECEIVER = 8;

        public final static int REWARD_ANNOUNCEMENT = 18;

        public final static int SPOKEN_CONTENT = 13;
        public final static int MARK_UNSAFE = 14;
        public final static int SAFE_LIST_ADD = 15;
        public final static int BLOCKED_TEXT = 16;
        public final static int SAFE_LIST_REMOVE = 17;
        public final static int LIVE_VIDEO_MODERATION = 12;

    }

    /**
     * Static, so it outlives a single intent or service instance in the process. Only
     * handleSetErrorReceiver and clearErrorReceiver write it, and reportError reads it. Errors are
     * therefore delivered only while a receiver is set.
     */
    private static ResultReceiver errorReceiver;

    private void clearErrorReceiver() {
        errorReceiver = null;
    }

    /**
     * Sends the profile stored in AppPreferences. A call that succeeds with a success flag in the
     * body marks the profile dirty, and a failed call is reported with an empty title. Nothing
     * happens when no auth token is available.
     */
    private void updateProfile() {
        if (NAuth.getInstance().isTokenAvailable()) {
            Profile profile = AppPreferences.getInstance().getProfile();
            KaiRequestFactory kaiRequestFactory = new KaiRequestFactory();

            SynchronousHttpRequest<ProfileOperationResponse> request = kaiRequestFactory.updateProfile(profile);
            request.execute();

            if (request.isSuccessful()) {
                // Transport success alone is not enough: the dirty flag is set only when the
                // nested response also reports success.
                if (request.getResponse().getResponse().isSuccess()) {
                    AppPreferences.getInstance().setProfileDirty(true);
                }
            }

            if (!request.isSuccessful()) {
                reportError(request, Action.UPDATE_PROFILE, "");
            }
        }
    }

    private void handleSafeListAdd(Intent intent) {
        // A null content model makes this a no-op, with no request and no event.
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);

        ContentSafeListAddEvent contentSafeListAddEvent = new ContentSafeListAddEvent();
        if (content != null) {

            try {
                SynchronousHttpRequest<BaseResponse> request =
                        contentApi.addToSafelistFromContent(content);
                // If ContentApi returns no request, no event is posted at all, unlike on the
                // exception path below.
                if (request != null) {
                    request.execute();
                    if (!request.isSuccessful()) {
                        contentSafeListAddEvent.setEnabled(false);
                    } else {
                        contentSafeListAddEvent.setEnabled(true);
                    }
                    // The content id goes into the event's text field with TYPE.TEXT. Listeners
                    // get the same shape whether the call succeeded or not, told apart only by
                    // enabled.
                    contentSafeListAddEvent.setText(content.getContentId());
                    contentSafeListAddEvent.setType(ContentSafeListAddEvent.TYPE.TEXT);

                    BusProvider.getInstance().postToUIThread(contentSafeListAddEvent);
                }
            } catch (Exception e) {
                // A thrown exception while building or running the request still posts an event,
                // with enabled false, so listeners hear about the attempt.
                e.printStackTrace();
                contentSafeListAddEvent.setEnabled(false);
                contentSafeListAddEvent.setText(content.getContentId());
                contentSafeListAddEvent.setType(ContentSafeListAddEvent.TYPE.TEXT);

                BusProvider.getInstance().postToUIThread(contentSafeListAddEvent);
            }
        }
    }

    /**
     * Each enqueue helper follows this pattern: an explicit Intent for this service carrying the
     * Action and the model, started with startService and then dispatched by onHandleIntent.
     */
    public static void enqueueSafeListAdd(Context context, Content content) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.SAFE_LIST_ADD);
        i.putExtra(KEY_CONTENT_MODEL, content);
        context.startService(i);
    }

    public static void enqueueSafeListRemove(Context context, Content content) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.SAFE_LIST_REMOVE);
        i.putExtra(KEY_CONTENT_MODEL, content);
        context.startService(i);
    }

    public static void enqueueBlock(Context context, Content content) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.BLOCK);
        i.putExtra(KEY_CONTENT_MODEL, content);
        context.startService(i);

    }

    /**
     * Returns the server error code only when an error response exists and a receiver is
     * registered, and an empty string otherwise. The receiver gets result code 10 with the action
     * int, the title and ERROR_CODE. Example: with errorReceiver null, a forbidden favorite call
     * returns "", so handleFavoriteUpdate goes on to the watchlist step instead of stopping.
     */
    private static String reportError(SynchronousHttpRequest req, int action, String title) {
        String errorCode = "";

        ErrorResponse errorResponse = req.getErrorResponse();

        if (errorResponse != null) {

            if (errorReceiver != null) {
                Bundle resultData = new Bundle();
                resultData.putInt(KEY_ACTION, action);
                resultData.putString(KEY_TITLE, title);
                resultData.putString(ERROR_CODE, errorResponse.errorCode);
                errorReceiver.send(10, resultData);
                errorCode = errorResponse.errorCode;
            }
        }

        return errorCode;

    }

    public static void enqueueMarkUnsafe(Context context, Content content) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.MARK_UNSAFE);
        i.putExtra(KEY_CONTENT_MODEL, content);
        context.startService(i);
    }

    /**
     * Processes incoming intent
     *
     * @param intent incoming intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing KEY_ACTION yields 0, which is ADD_FAVORITE, and ints with no case are ignored.
        switch (intent.getIntExtra(KEY_ACTION, 0)) {
            case Action.ADD_FAVORITE:
                handleFavoriteUpdate(intent);
                break;

            case Action.UPDATE_PROFILE:
                updateProfile();
                break;

            case Action.UNBLOCK_WITH_PROFILE:
                handleUnblockWithProfile(intent);
                break;

            case Action.DELETE_FORM_WATCHLIST:
                handleRemoveFromWatchlist(intent);
                break;

            case Action.REMOVE_FAVORITE:
                handleUnfavorite(intent);
                break;

            case Action.SPOKEN_CONTENT:
                // The fall-through also runs handleMarkUnsafe on the same intent.
                // startContentAction puts no KEY_CONTENT_MODEL, so for its intents that second
                // step finds null content and does nothing.
                handleSpokenContentAnswer(intent);
                // falls through to MARK_UNSAFE

            case Action.MARK_UNSAFE:
                handleMarkUnsafe(intent);
                break;

            case Action.BLOCK:
                handleBlock(intent);
                break;

            case Action.BLOCKED_TEXT:
                handleBlockedText(intent);
                break;

            case Action.SAFE_LIST_ADD:
                handleSafeListAdd(intent);
                break;

            case Action.SET_ERROR_RECEIVER:
                handleSetErrorReceiver(intent);
                break;

            case Action.CLEAR_ERROR_RECEIVER:
                clearErrorReceiver();
                break;

            case Action.LIVE_VIDEO_MODERATION:
                handleLiveVideoModeration(intent);
                break;

            case Action.SAFE_LIST_REMOVE:
                handleSafeListRemove(intent);
                break;

            case Action.REWARD_ANNOUNCEMENT:
                handleRewardAnnouncement(intent);
                break;
        }

    }

    /**
     * Failures here are reported by a broadcast that carries the server error code under
     * ERROR_CODE, rather than through errorReceiver. p is null when the intent came from
     * enqueueBlockedText.
     */
    private void handleBlockedText(Intent intent) {
        BlockedTextContent blockedTextContent =
                (BlockedTextContent) intent.getSerializableExtra(KEY_TXT_CONTENT_MODEL);
        Profile p =
                (Profile) intent.getSerializableExtra(KEY_PROFILE);

        try {
            SynchronousHttpRequest<BaseResponse> request = contentApi.unblockText(blockedTextContent, p);
            if (request != null) {
                request.execute();
                if (!request.isSuccessful()) {
                    // error
                    ErrorResponse errorResponse = request.getErrorResponse();
                    if (errorResponse != null) {

                        Intent intentErrorBroadcast = new Intent();
                        // setPackage limits delivery of the broadcast to receivers inside this
                        // app.
                        intentErrorBroadcast.setPackage(getPackageName());
                        intentErrorBroadcast.setAction("com.belvilio.kai.receiver");
                        intentErrorBroadcast.putExtra(ERROR_CODE, errorResponse.errorCode);

                        sendBroadcast(intentErrorBroadcast);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the content to the blocked list after blanking its description. A failure is reported
     * with the content title, and exceptions from the request are caught and printed.
     */
    public void handleBlock(Intent intent) {
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);
        content.setDescription("");
        try {
            SynchronousHttpRequest<BlockResponse> request = contentApi.addToBlockedContent(content);
            if (request != null) {
                request.execute();
                if (!request.isSuccessful()) {
                    reportError(request, Action.BLOCK, content.getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the safe flag locally and removes the content from the safelist. On success it posts
     * an UNSAFE ContentStatusEvent with restricted false and the content id; on failure it calls
     * reportError with the title.
     */
    public void handleMarkUnsafe(Intent intent) {
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);

        if (content != null) {
            content.setSafe(false);
            try {
                SynchronousHttpRequest<UnblockResponse> request =
                        contentApi.removeFromSafelist(content);
                if (request != null) {
                    request.execute();
                    if (request.isSuccessful()) {

                        // post to ui thread
                        ContentStatusEvent e = new ContentStatusEvent();
                        e.setAction(ContentStatusEvent.VideoStatusAction.UNSAFE);
                        e.setRestricted(false);
                        e.setContentId(content.getContentId());
                        BusProvider.getInstance().postToUIThread(e);
                    }
                    if (!request.isSuccessful()) {
                        reportError(request,
                                Action.MARK_UNSAFE, content.getTitle());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same action as enqueueUnblockWithProfile but adds no profile, so the handler passes
     * a null Profile.
     */
    public static void enqueueUnblock(Context context, Content content) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.UNBLOCK_WITH_PROFILE);
        i.putExtra(KEY_CONTENT_MODEL, content);
        context.startService(i);
    }

    public static void enqueueUnblockWithProfile(Context context, Content content, Profile p) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.UNBLOCK_WITH_PROFILE);
        i.putExtra(KEY_CONTENT_MODEL, content);
        i.putExtra(KEY_PROFILE, p);
        context.startService(i);
    }

    /**
     * Unblocks the content for the profile carried in the intent, or for a null profile when none
     * was put. A failed call goes to reportError with an empty title.
     */
    private void handleUnblockWithProfile(Intent intent) {
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);
        Profile p = (Profile) intent.getSerializableExtra(KEY_PROFILE);

        try {
            SynchronousHttpRequest<UnblockResponse> request = contentApi.unblockContentForProfile(content, p);
            if (request != null) {
                request.execute();
                if (!request.isSuccessful()) {
                    // error
                    reportError(request, 3, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors handleSafeListAdd but calls unblockContent and still posts a
     * ContentSafeListAddEvent, so listeners cannot tell add from remove by the event type alone.
     * Here too, enabled reflects whether the call succeeded.
     */
    private void handleSafeListRemove(Intent intent) {
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);

        ContentSafeListAddEvent contentSafeListAddEvent = new ContentSafeListAddEvent();
        if (content != null) {

            try {
                SynchronousHttpRequest<UnblockResponse> request =
                        contentApi.unblockContent(content);
                if (request != null) {
                    request.execute();
                    if (!request.isSuccessful()) {
                        contentSafeListAddEvent.setEnabled(false);
                    } else {
                        contentSafeListAddEvent.setEnabled(true);
                    }
                    contentSafeListAddEvent.setText(content.getContentId());
                    contentSafeListAddEvent.setType(ContentSafeListAddEvent.TYPE.TEXT);

                    BusProvider.getInstance().postToUIThread(contentSafeListAddEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                contentSafeListAddEvent.setEnabled(false);
                contentSafeListAddEvent.setText(content.getContentId());
                contentSafeListAddEvent.setType(ContentSafeListAddEvent.TYPE.TEXT);

                BusProvider.getInstance().postToUIThread(contentSafeListAddEvent);
            }
        }
    }

    /**
     * Adds no profile extra, so handleBlockedText passes null as the profile.
     */
    public static void enqueueBlockedText(Context context, BlockedTextContent txtContent) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.BLOCKED_TEXT);
        i.putExtra(KEY_TXT_CONTENT_MODEL, txtContent);
        context.startService(i);
    }

    public static void enqueueBlockedTextWithProfile(Context context,
                                                     BlockedTextContent txtContent, Profile p) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.BLOCKED_TEXT);
        i.putExtra(KEY_TXT_CONTENT_MODEL, txtContent);
        i.putExtra(KEY_PROFILE, p);
        context.startService(i);
    }

    /**
     * Logs the question and answer only when an auth token exists, and reports failures with the
     * question as the title. Null extras are passed on as they are.
     */
    private void handleSpokenContentAnswer(Intent intent) {
        String question = intent.getStringExtra(KEY_SPOKEN_CONTENT_QUESTION);
        String answer = intent.getStringExtra(KEY_SPOKEN_CONTENT_ANSWER);

        try {
            // The outer try guards the token check itself, and the inner one covers building and
            // running the request.
            if (NAuth.getInstance().isTokenAvailable()) {
                try {
                    SynchronousHttpRequest<BaseResponse> request
                            = contentApi.logWolframWatch(question, answer);
                    if (request != null) {
                        request.execute();
                        if (!request.isSuccessful()) {
                            reportError(request, 11, question);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires a token. It sends the content through addToFavorites, whose response type here is
     * RewardAnnouncementResponse, and reports failures with the content title.
     */
    private void handleRewardAnnouncement(Intent intent) {
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);

        if (NAuth.getInstance().isTokenAvailable()) {
            try {
                SynchronousHttpRequest<RewardAnnouncementResponse> request = contentApi.addToFavorites(content);
                if (request != null) {
                    request.execute();
                    if (!request.isSuccessful()) {
                        reportError(request, Action.REWARD_ANNOUNCEMENT, content.getTitle());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleRemoveFromWatchlist(Intent intent) {
        String id = intent.getStringExtra(KEY_REMOVE_FROM_WATCHLIST_ID);
        String source = intent.getStringExtra(KEY_REMOVE_FROM_WATCHLIST_SOURCE);
        try {
            // deleteWatchlistItem takes the source first, then the id.
            SynchronousHttpRequest<BaseResponse> request = contentApi.deleteWatchlistItem(source, id);
            if (request != null) {
                request.execute();
                if (!request.isSuccessful()) {
                    reportError(request, Action.DELETE_FORM_WATCHLIST, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSetErrorReceiver(Intent intent) {
        // Replaces any earlier receiver. A missing extra sets it to null, which stops reporting
        // just as CLEAR_ERROR_RECEIVER does.
        errorReceiver = intent.getParcelableExtra(KEY_ERROR_RECEIVER);
    }

    /**
     * Removes the favorite and reports a failure with an empty title.
     */
    private void handleUnfavorite(Intent intent) {
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);
        try {
            SynchronousHttpRequest<BaseResponse> request = contentApi.removeFavorite(content);
            if (request != null) {
                request.execute();
                if (!request.isSuccessful()) {
                    reportError(request, Action.REMOVE_FAVORITE, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the check succeeds and the response says the video is not clean, an app-only broadcast
     * carries the content id. An unsuccessful call or a clean result sends nothing, and exceptions
     * during execute are printed.
     */
    private void handleLiveVideoModeration(Intent intent) {
        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);
        ContentApi contentApi = new ContentApi();
        SynchronousHttpRequest<LiveVideoModerationResponse> request =
                contentApi.checkLiveVideoModeration(content);
        try {
            request.execute();
            if (request.isSuccessful()) {
                if (!request.getResponse().isClean()) {
                    Intent intentErrorBroadcast = new Intent();
                    intentErrorBroadcast.setPackage(getPackageName());
                    intentErrorBroadcast.setAction("com.belvilio.kai.unsafe_video");
                    intentErrorBroadcast.putExtra("com.belvilio.kai.unsafe_video_id", content.getContentId());

                    sendBroadcast(intentErrorBroadcast);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two steps share one intent. First, with a token, shouldCallFav true and newFav different
     * from favorite, the favorite state is synced: true adds and false removes. Second, unless the
     * call is parental, the content is added to the watchlist. Example: newFav true, favorite
     * false, not parental runs addToFavoritesFromContent, then addToWatchlist. If the first call
     * fails and reportError returns PAGE_FORBIDDEN, the method returns before the watchlist step.
     */
    private void handleFavoriteUpdate(final Intent intent) {


        Content content = (Content) intent.getSerializableExtra(KEY_CONTENT_MODEL);
        boolean shouldCallFav = intent.getBooleanExtra(KEY_SHOULD_CALL_FAV, true);
        boolean isParentalCall = intent.getBooleanExtra(KEY_IS_PARENTAL, false);

        new StringBuilder().append("").append(content.getNewFav());
        try {
            if (NAuth.getInstance().isTokenAvailable()
                    && content.getNewFav() != content.getFavorite() && shouldCallFav) {


                SynchronousHttpRequest<BaseResponse> req;

                if (content.getNewFav()) {
                    req = contentApi.addToFavoritesFromContent(content);
                } else {
                    req = contentApi.removeFavorite(content);
                }

                try {
                    req.execute();
                    if (!req.isSuccessful()) {
                        String errorCode;
                        if (content.getNewFav()) {
                            // Add failures use the bare action int 9 and removals use
                            // REMOVE_FAVORITE, both with the content title.
                            errorCode = reportError(req, 9, content.getTitle());
                        } else {
                            errorCode = reportError(req, Action.REMOVE_FAVORITE, content.getTitle());
                        }
                        // stop here when access is forbidden
                        if (errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {
                            return;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // This step runs even when the favorite step was skipped or failed with another code;
            // only the forbidden return above prevents it.
            if (!isParentalCall && NAuth.getInstance().isTokenAvailable()) {
                try {

                    SynchronousHttpRequest<BaseResponse> request = contentApi.addToWatchlist(content);
                    if (request != null) {
                        request.execute();
                        if (!request.isSuccessful()) {
                            reportError(request, 11, content.getTitle());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs a spoken question and its answer as watched content.
     */
    public static void startContentAction(Context context, String question, String answer) {
        // Puts no content model, which is why the MARK_UNSAFE fall-through in onHandleIntent does
        // nothing for these intents.
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.SPOKEN_CONTENT);
        i.putExtra(KEY_SPOKEN_CONTENT_QUESTION, question);
        i.putExtra(KEY_SPOKEN_CONTENT_ANSWER, answer);
        context.startService(i);
    }

    /**
     * Sets shouldCallFav to true and leaves KEY_IS_PARENTAL unset, which the handler reads as
     * false, so both the favorite sync and the watchlist step can run.
     */
    public static void syncContentAction(Context context, Content content) {
        Intent i = new Intent(context, KaiContentActionIntentService.class);
        i.putExtra(KEY_ACTION, Action.ADD_FAVORITE);
        i.putExtra(KEY_CONTENT_MODEL, content);
        i.putExtra(KEY_SHOULD_CALL_FAV, true);
        context.startService(i);
    }

    /**
     * A null context makes this a no-op.
     */
    public static void enqueueFavoriteWithFlag(Context context, Content content, boolean shouldCallFav) {
        if (context != null) {
            Intent i = new Intent(context, KaiContentActionIntentService.class);
            i.putExtra(KEY_ACTION, Action.ADD_FAVORITE);
            i.putExtra(KEY_CONTENT_MODEL, content);
            i.putExtra(KEY_SHOULD_CALL_FAV, shouldCallFav);
            i.putExtra(KEY_IS_PARENTAL, false);
            context.startService(i);
        }
    }

    public KaiContentActionIntentService() {
        // The simple class name is passed to the parent constructor, and one ContentApi is created
        // per service instance.
        super(KaiContentActionIntentService.class.getSimpleName());
        contentApi = new ContentApi();
    }
}
