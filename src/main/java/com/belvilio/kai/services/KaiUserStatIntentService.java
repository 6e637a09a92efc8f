/*
 * Runs profile updates and usage-logging calls off the main thread. Static start methods put an
 * integer action code under "key_action" and that action's arguments into an Intent, then start
 * this service. onHandleIntent switches on that code to a handler, which builds a synchronous HTTP
 * request through KaiRequestFactory or ContentApi and executes it on a worker thread from
 * QueuedIntentService. Profile handlers write results into AppPreferences and post events to the
 * UI thread through BusProvider. Profile-fetch failures go through reportError, either to a
 * ResultReceiver kept in a static field (registered by action 7, cleared by action 8) or to a
 * broadcast limited to this app.
 */
package com.belvilio.kai.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;
import com.belvilio.kai.corella.responses.profiles.ProfileOperationResponse;
import com.belvilio.kai.corella.responses.profiles.SingleProfileResponse;

import app.api.ContentApi;
import app.api.CorellaConversation;
import app.api.KaiRequestFactory;
import app.events.ProfileListResult;
import app.events.ProfileStore;
import app.prefs.AppPreferences;

public class KaiUserStatIntentService extends QueuedIntentService {
    /**
     * Static, so it is shared by every instance and every worker thread. Action 7 sets it and
     * action 8 nulls it; while it is null, reportError falls back to a broadcast.
     */
    private static ResultReceiver errorReceiver;

    public KaiUserStatIntentService() {
        super("KaiUSerStatIntentService");
    }

    private ContentApi contentApi = new ContentApi();

    /**
     * Action 1. Requires an auth token. Sends the stored profile back to the server with its time
     * limit set to null.
     */
    private void clearTimeLimit() {
        NAuth nAuth = NAuth.getInstance();
        if (nAuth.isTokenAvailable()) {
            Profile profile = AppPreferences.getInstance().getProfile();
            profile.setTimeLimit(null);
            KaiRequestFactory factory = new KaiRequestFactory();
            SynchronousHttpRequest<ProfileOperationResponse> request = factory.updateProfile(profile);
            request.execute();
            // The dirty flag is set only when the HTTP request succeeds and the nested response
            // also reports success. Any other outcome leaves the flag unchanged and reports
            // nothing.
            if (request.isSuccessful() && request.getResponse().getResponse().isSuccess()) {
                AppPreferences.getInstance().setProfileDirty(true);
            }
        }
    }

    /**
     * Action 20. Reads the profile and the wanted filter state from the intent; a missing
     * "key_age_filter" extra means on. On success, the profile the server returns replaces the
     * stored one and is marked dirty. On failure, nothing is stored or reported.
     */
    private void handleProfileAgeFilter(Intent intent) {
        NAuth nAuth = NAuth.getInstance();
        if (nAuth.isTokenAvailable()) {
            Profile profile = (Profile) intent.getSerializableExtra("key_profile_bean");
            boolean isOn = intent.getBooleanExtra("key_age_filter", true);
            KaiRequestFactory factory = new KaiRequestFactory();
            SynchronousHttpRequest<SingleProfileResponse> request = factory.updateProfileAgeFilter(profile, isOn);
            request.execute();
            if (request.isSuccessful()) {
                AppPreferences.getInstance().saveProfile(request.getResponse().getProfile());
                AppPreferences.getInstance().setProfileDirty(true);
            }
        }
    }

    /**
     * Action 23. Lists the account's profiles. When the array is non-empty, findProfile picks one,
     * which is saved as active; the dirty flag is cleared and a ProfileListResult is posted to UI
     * subscribers. A successful response with a null or empty array posts nothing and reports no
     * error.
     */
    private void fetchAllProfiles() {
        NAuth nAuth = NAuth.getInstance();
        if (nAuth.isTokenAvailable()) {
            KaiRequestFactory factory = new KaiRequestFactory();
            SynchronousHttpRequest<AllProfileResponse> request = factory.listProfiles();
            request.execute();
            if (request.isSuccessful()) {
                AllProfileResponse profileResponse = request.getResponse();
                Profile[] profiles = profileResponse.getProfiles();
                if(profiles != null && profiles.length > 0) {
                    Profile profile = AppPreferences.getInstance().findProfile(profileResponse.getProfiles());
                    AppPreferences.getInstance().saveActiveProfile(profile);
                    AppPreferences.getInstance().setProfileDirty(false);
                    BusProvider.getInstance().postToUIThread(new ProfileListResult(true, profileResponse));
                }
            }
            // A failed request is reported under action code 23 with an empty title, so a
            // registered receiver can tell which operation failed.
            if (!request.isSuccessful()) {
                reportError(request, 23, "");
            }
        }
    }

    /**
     * Does nothing when context is null.
     */
    public static void startFetchProfiles(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, KaiUserStatIntentService.class);
            intent.putExtra("key_action", 23);
            context.startService(intent);
        }
    }

    /**
     * Action 24. The profile goes in as a Serializable extra, which matches getSerializableExtra
     * in handleProfileNameAndIcon. Does nothing when context is null.
     */
    public static void startProfileNameAndIcon(Context context, Profile profile) {
        if (context != null) {
            Intent intent = new Intent(context, KaiUserStatIntentService.class);
            intent.putExtra("key_action", 24);
            intent.putExtra("key_profile_bean", profile);
            context.startService(intent);
        }
    }

    /**
     * Requires a token. On success with a non-null profile in the body, posts it as a ProfileStore
     * event to the UI thread, then saves it to AppPreferences. Failures are not reported.
     */
    private void handleProfileNameAndIcon(Intent intent) {
        NAuth nAuth = NAuth.getInstance();
        if (nAuth.isTokenAvailable()) {
            Profile profile = (Profile) intent.getSerializableExtra("key_profile_bean");
            KaiRequestFactory factory = new KaiRequestFactory();
            SynchronousHttpRequest<SingleProfileResponse> request = factory.updateProfileNameAndIcon(profile);
            request.execute();
            if(request.isSuccessful()){
                SingleProfileResponse singleProfileResponse = request.getResponse();
                if(singleProfileResponse.getProfile() != null) {
                    ProfileStore profileStore = new ProfileStore();
                    profileStore.setProfile(singleProfileResponse.getProfile());
                    BusProvider.getInstance().postToUIThread(profileStore);
                    AppPreferences.getInstance().saveProfile(singleProfileResponse.getProfile());
                }
            }
        }
    }

    /**
     * Sends an ErrorResponse by one of two paths. With a registered receiver, it sends result code
     * 10 with the action, title and error code, and returns the error code. Otherwise it
     * broadcasts the error code and request URL on the "com.belvilio.kai.receiver" action. Returns
     * an empty string when there is no error response or when the broadcast path was taken.
     */
    private String reportError(SynchronousHttpRequest request, int action, String extra) {
        ErrorResponse error = request.getErrorResponse();
        if (error != null && errorReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_action", action);
            bundle.putString("key_title", extra);
            bundle.putString("error_code", error.errorCode);
            errorReceiver.send(10, bundle);
            return error.errorCode;
        } else if (error != null){
            Intent intent = new Intent();
            // setPackage limits delivery to receivers in this app's package.
            intent.setPackage(getPackageName());
            intent.setAction("com.belvilio.kai.receiver");
            intent.putExtra("error_code", error.errorCode);
            intent.putExtra("error_url", error.requestUrl);
            sendBroadcast(intent);
        }
        return "";
    }

    /**
     * Action 7. Replaces the static receiver with the "key_error_receiver" extra. A missing extra
     * stores null, which has the same effect as clearing it.
     */
    private void setErrorReceiver(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("key_error_receiver");
        errorReceiver = receiver;
    }

    /**
     * Action 3. Deletes a watchlist item identified by source and id. The result of the request is
     * not checked.
     */
    private void removeFromWatchlist(Intent intent) {
        String key = intent.getStringExtra("key_remove_from_watchlist_id");
        String source = intent.getStringExtra("key_remove_from_watchlist_source");
        ContentApi api = new ContentApi();
        api.deleteWatchlistItem(source, key).execute();
    }

    /**
     * Action 21. Any exception from building or running the request is printed and caught here, so
     * it does not leave onHandleIntent.
     */
    private void clearSearchHistory(long profileId) {
        try {
            new KaiRequestFactory().clearSearchHistory(profileId).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 18. The profile id goes under "key_timestamp", the key handleLogContentWatch reads it
     * from. Does nothing when context is null.
     */
    public static void startLogContentWatch(Context context, long profileId, Content content) {
        if (context != null) {
            Intent intent = new Intent(context, KaiUserStatIntentService.class);
            intent.putExtra("key_content", content);
            intent.putExtra("key_action", 18);
            intent.putExtra("key_timestamp", profileId);
            context.startService(intent);
        }
    }

    /**
     * Action 15. Logs a start and end timestamp pair for one screen tag.
     */
    public static void startLogAppStateDuration(Context context, long timestampStart, long timestampEnd, String screenTag) {
        Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 15);
        intent.putExtra("key_timestamp_start", timestampStart);
        intent.putExtra("key_timestamp_end", timestampEnd);
        intent.putExtra("key_screen_tag", screenTag);
        context.startService(intent);
    }

    /**
     * Action 19. The profile id goes under "key_timestamp", which handleLogin reads.
     */
    public static void startLogin(Context context, boolean isLoggedIn, long profileId) {
         Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 19);
        intent.putExtra("key_is_logged_in", isLoggedIn);
        intent.putExtra("key_timestamp", profileId);
        context.startService(intent);
    }

    /**
     * Action 13 with search params. handleLogPagination checks "key_search_params" before any
     * other pagination extra.
     */
    public static void startLogPagination(Context context, long timestamp, String eventString, SearchParams searchParams) {
        Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 13);
        intent.putExtra("key_timestamp", timestamp);
        intent.putExtra("key_screen_tag", eventString);
        intent.putExtra("key_search_params", searchParams);
        context.startService(intent);
    }

    /**
     * Action 20. Carries the profile and the filter state for handleProfileAgeFilter.
     */
    public static void startUpdateProfileAgeFilter(Context context, Profile profile, boolean isOn) {
        Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 20);
        intent.putExtra("key_age_filter", isOn);
        intent.putExtra("key_profile_bean", profile);
        context.startService(intent);
    }

    /**
     * Action 17. Logs whether recording is on.
     */
    public static void startLogRecording(Context context, long timestamp, boolean isRecording){
        Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 17);
        intent.putExtra("key_timestamp", timestamp);
        intent.putExtra("key_is_recording", isRecording);
        context.startService(intent);
    }
    /**
     * Action 12. The event name goes under "key_screen_tag".
     */
    public static void startLogNavigation(Context context, long timestamp, String event) {
        Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 12);
        intent.putExtra("key_timestamp", timestamp);
         intent.putExtra("key_screen_tag", event);
        context.startService(intent);
    }

    /**
     * Action 16. Sent only when no conversation is active or the active one has no content set.
     * The text goes in the first slot for a first part and in the second slot for a second part,
     * and the other slot gets an empty string. For example, isSecondPart true with "play" gives
     * ("", "play").
     */
    public static void startLogSpeechToText(Context context, long timestamp, String text, boolean isSecondPart){
        if(!CorellaConversation.getInstance().isConvoActive() || !CorellaConversation.getInstance().isContentSet()) {
            Intent intent = new Intent(context, KaiUserStatIntentService.class);
            intent.putExtra("key_action", 16);
            intent.putExtra("key_timestamp", timestamp);
            if(isSecondPart) {
                intent.putExtra("key_speech_to_text", "");
                intent.putExtra("key_speech_to_text2", text);
            } else {
                intent.putExtra("key_speech_to_text", text);
                intent.putExtra("key_speech_to_text2", "");
            }
            context.startService(intent);
        }
    }

    /**
     * Action 14. The profile id goes under "key_timestamp".
     */
    public static void startLogAppResume(Context context,long profileId) {
        Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 14);
        intent.putExtra("key_timestamp", profileId);
        context.startService(intent);
    }

    /**
     * Action 8. While the receiver is null, later errors are broadcast instead.
     */
    private void clearErrorReceiver() {
        errorReceiver = null;
    }

    public static void startClearErrorReceiver(Context context) {
        Intent intent = new Intent(context, KaiUserStatIntentService.class);
        intent.putExtra("key_action", 8);
        context.startService(intent);
    }

    /**
     * Runs on an executor thread, not the main thread. Several intents can run at the same time,
     * so handlers share only the static receiver and singletons. A missing or unknown action code,
     * including the default 0, hits default and does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        int actionCode = intent.getIntExtra("key_action", 0);
        // Only action 21 uses this value, as the profile id for clearing search history. A missing
        // extra gives 0.
        long timestamp = intent.getLongExtra("key_profile_id", 0);
        switch (actionCode) {
            case 12:
                handleLogNavigation(intent);
                break;

            case 13:
                handleLogPagination(intent);
                break;

            case 14:
                handleLogAppResume(intent);
                break;

            case 15:
                handleLogAppStateDuration(intent);
                break;

            case 16:
                handleLogSpeechToText(intent);
                break;

            case 17:
                handleLogRecord(intent);
                break;

            case 18:
                handleLogContentWatch(intent);
                break;

            case 19:
                handleLogin(intent);
                break;

            case 20:
                handleProfileAgeFilter(intent);
                break;

            case 7:
                setErrorReceiver(intent);
                break;

            case 3:
                removeFromWatchlist(intent);
                break;

            case 21:
                clearSearchHistory(timestamp);
                break;

            case 8:
                clearErrorReceiver();
                break;

            case 1:
                clearTimeLimit();
                break;

            case 23:
                fetchAllProfiles();
                break;

            //update profile name and icon
            case 24:
                handleProfileNameAndIcon(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the profile id from "key_timestamp"; a missing extra sends 0.
     */
    public void handleLogContentWatch(Intent intent) {
        long profileId = intent.getLongExtra("key_timestamp", 0);
        Content content = (Content) intent.getSerializableExtra("key_content");
        ContentApi api = new ContentApi();
        api.logContentWatch(profileId, content).execute();
    }

    /**
     * Missing start or end extras are sent as 0, and a missing tag as null.
     */
    public void handleLogAppStateDuration(Intent intent) {
        long timestampStart = intent.getLongExtra("key_timestamp_start", 0);
        long timestampEnd = intent.getLongExtra("key_timestamp_end", 0);
        String screenTag = intent.getStringExtra("key_screen_tag");
        ContentApi api = new ContentApi();
        api.logAppStateDuration(timestampStart, timestampEnd, screenTag).execute();
    }

    /**
     * Exceptions from the login log call are printed and caught here.
     */
    public void handleLogin(Intent intent) {
        boolean isLoggedIn = intent.getBooleanExtra("key_is_logged_in", false);
        long profileId = intent.getLongExtra("key_timestamp", 0);
        try {
            ContentApi api = new ContentApi();
            api.logLogin(profileId, isLoggedIn).execute();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one log call by which extra is present, in this order: search params, category id,
     * query, then plain start and end indexes. An intent with both "key_pagination_category_id"
     * and "key_pagination_query" logs a channel flag and ignores the query. An intent with none of
     * them logs list pagination, with both indexes defaulting to 0.
     */
    public void handleLogPagination(Intent intent) {
        String eventString = intent.getStringExtra("key_screen_tag");
        long unixtimestamp = intent.getLongExtra("key_timestamp", 0);
        if (intent.hasExtra("key_search_params")) {
            SearchParams searchParams = (SearchParams) intent.getSerializableExtra("key_search_params");
            ContentApi api = new ContentApi();
            api.logSearchPagination(unixtimestamp, eventString, searchParams).execute();
        } else if (intent.hasExtra("key_pagination_category_id")) {
            long id = intent.getLongExtra("key_pagination_category_id", 0);
            String time = intent.getStringExtra("key_pagination_time");
            // A missing flag is sent as -1.
            int flag = intent.getIntExtra("key_pagination_flag", -1);
            ContentApi api = new ContentApi();
            api.logChannelFlag(unixtimestamp, eventString, time, flag, id).execute();
        } else if (intent.hasExtra("key_pagination_query")) {
            String token = intent.getStringExtra("key_pagination_token");
            String query = intent.getStringExtra("key_pagination_query");
            String source = intent.getStringExtra("key_pagination_source");
            ContentApi api = new ContentApi();
            api.logPaginationRequest(unixtimestamp, eventString, query, token, source).execute();
        } else {
            int startIndex = intent.getIntExtra("key_pagination_start", 0);
            int endIndex = intent.getIntExtra("key_pagination_end", 0);
            ContentApi api = new ContentApi();
            api.logListPagination(unixtimestamp, eventString, startIndex, endIndex).execute();
        }
    }


    /**
     * Reads the profile id from "key_timestamp" and logs the recording state, which defaults to
     * false.
     */
    public void handleLogRecord(Intent intent){
        boolean isRecording = intent.getBooleanExtra("key_is_recording", false);
        long profileId = intent.getLongExtra("key_timestamp", 0);
            ContentApi api = new ContentApi();
            api.logRecord(profileId, isRecording).execute();
    }

    /**
     * Reads the profile id from "key_timestamp" and the event name from "key_screen_tag".
     */
    public void handleLogNavigation(Intent intent) {
        long profileId = intent.getLongExtra("key_timestamp", 0);
        String event = intent.getStringExtra("key_screen_tag");
        ContentApi api = new ContentApi();
        api.logNavigation(profileId, event).execute();
    }

    /**
     * Sends both text slots. One of them is the empty string when the intent came from
     * startLogSpeechToText.
     */
    public void handleLogSpeechToText(Intent intent) {
        String speechToText = intent.getStringExtra("key_speech_to_text");
        String speechToText2 = intent.getStringExtra("key_speech_to_text2");
        long profileId = intent.getLongExtra("key_timestamp", 0);
        ContentApi api = new ContentApi();
        api.logSpeechToText(profileId, speechToText, speechToText2).execute();
    }

    /**
     * Reads the profile id from "key_timestamp"; a missing extra sends 0.
     */
    public void handleLogAppResume(Intent intent){
        long profileId = intent.getLongExtra("key_timestamp", 0);
        ContentApi api = new ContentApi();
        api.logAppResume(profileId).execute();
    }
}
