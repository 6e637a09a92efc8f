/*
 * Builds ready-to-send synchronous HTTP requests for a content service: catalogue searches,
 * content details, blocked content, blocked text, favorites, watchlist, safelist, rewards and
 * activity logging. Static URLs are fixed once in a static initializer and exposed through
 * getters, while per-instance URLs are derived from the same base. Each builder method returns a
 * configured SynchronousHttpRequest typed to its response class and never executes it, so the
 * caller decides when to send it. Many request bodies are copies of a Content object's @Expose
 * fields made through a Gson round trip. The activity loggers share one envelope of activityUser,
 * activityTime, activityType and a nested data map, with the user taken from the active profile in
 * AppPreferences.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belvilio.android.framework.http.PostType;
import com.belvilio.android.framework.http.RequestMethod;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.BaseResponse;
import com.belvilio.kai.corella.models.contents.BlockedTextContent;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.PaginationDirection;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.useractivities.IntervalData;
import com.belvilio.kai.corella.models.useractivities.UserActivity;
import com.belvilio.kai.corella.requests.ActivityLogRequest;
import com.belvilio.kai.corella.responses.ApiKeysResponse;
import com.belvilio.kai.corella.responses.BlockQueryResponse;
import com.belvilio.kai.corella.responses.BlockResponse;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.corella.responses.KaiSuggestionResponse;
import com.belvilio.kai.corella.responses.LiveContentSafeResponse;
import com.belvilio.kai.corella.responses.LiveVideoModerationResponse;
import com.belvilio.kai.corella.responses.SingleContentResponse;
import com.belvilio.kai.corella.responses.UnblockQueryResponse;
import com.belvilio.kai.corella.responses.UnblockResponse;
import com.belvilio.kai.corella.responses.profiles.ProfileIconListResponse;
import com.belvilio.kai.corella.responses.reward.AllCertificateResponse;
import com.belvilio.kai.corella.responses.reward.RewardAnnouncementResponse;
import com.belvilio.kai.corella.responses.reward.RewardCertificateResponse;

import app.network.HeaderInterceptor;
import app.prefs.AppPreferences;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no per-request state beyond fixed URL strings, so one instance can build many requests;
 * the profile-dependent parts are read from AppPreferences at the moment each builder runs.
 */
public class ContentApi {
    /**
     * Root that every static and instance endpoint URL is appended to.
     */
    private static String baseUrl;

    private static String exploreAsyncUrl;
    private static String exploreVideoAsyncUrl;
    private static String channelElasticUrl;
    private static String favoritesListUrl;
    private static String watchlistListUrl;
    private static String intervalsUrl;
    private static String blockedContentListUrl;
    private static String liveRecommendedFeedsUrl;
    private static String recommendedFeedsUrl;
    private static String mashedFeedsUrl;
    private static String liveSearchFeedsUrl;
    private static String safeChannelListsUrl;
    private static String exploreSafeChannelUrl;
    private static String blockedTextListUrl;
    private static String contentDetailUrl;

    static {
        // The static initializer runs when the class is initialized, which is before any instance
        // field initializer below reads baseUrl, so every instance URL sees the final base.
        baseUrl = "https://app.service.example/pub";
        exploreAsyncUrl = baseUrl + "/api/common/contents/explore/async";
        exploreVideoAsyncUrl = baseUrl + "/api/common/contents/explore-video/async";
        // The {categoryId} token is filled in by getChannelElasticUrl or getDefaultChannelUrl; the
        // stored template keeps the token.
        channelElasticUrl = baseUrl + "/api/common/contents/channel-elastic/{categoryId}";
        favoritesListUrl = baseUrl + "/api/restricted/favorites/list";
        watchlistListUrl = baseUrl + "/api/restricted/watchlist/list";
        intervalsUrl = baseUrl + "/api/restricted/intervals";
        blockedContentListUrl = baseUrl + "/api/restricted/blocked-content/list";
        liveRecommendedFeedsUrl = baseUrl + "/api/common/live-search-contents/recommended-user-feeds_v1";
        // Holds the same string as liveRecommendedFeedsUrl, so the two fields compare equal.
        recommendedFeedsUrl = liveRecommendedFeedsUrl;

        mashedFeedsUrl = baseUrl + "/api/common/mashed-contents/recommended-user-feeds";
        liveSearchFeedsUrl = baseUrl + "/api/common/live-search-contents/recommended-user-feeds_v1";

        safeChannelListsUrl = baseUrl + "/api/common/safe-channel/lists";
        exploreSafeChannelUrl = baseUrl + "/api/common/contents/explore/safe-channel";
        blockedTextListUrl = baseUrl + "/api/restricted/blocked-text/list";
        contentDetailUrl = baseUrl + "/api/common/contents/{id}";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getBlockedTextListUrl() {
        return blockedTextListUrl;
    }

    public static String getBlockedContentListUrl() {
        return blockedContentListUrl;
    }

    /**
     * Builds the category URL by text replacement, e.g. categoryId 42 gives base +
     * "/api/common/contents/channel-elastic/42"; a categoryId of 0 yields a URL that
     * searchForProfile turns into a null request.
     */
    public static String getChannelElasticUrl(long categoryId) {
        return channelElasticUrl.replace("{categoryId}", Long.valueOf(categoryId) + "");
    }

    public static String getFavoritesListUrl() {
        return favoritesListUrl;
    }

    /**
     * Fills the category token with the fixed value 141 rather than taking a parameter.
     */
    public static String getDefaultChannelUrl() {
        return channelElasticUrl.replace("{categoryId}", "141");
    }

    public static String getWatchlistListUrl() {
        return watchlistListUrl;
    }

    /**
     * Returns the mashed-contents recommended-feed endpoint.
     */
    public static String getRecommendedFeedsUrl() {
        return mashedFeedsUrl;
    }

    public static String getExploreVideoAsyncUrl() {
        return exploreVideoAsyncUrl;
    }

    public static String getExploreSafeChannelUrl() {
        return exploreSafeChannelUrl;
    }

    public static String getSafeChannelListsUrl() {
        return safeChannelListsUrl;
    }

    public static String getExploreAsyncUrl() {
        return exploreAsyncUrl;
    }

    /**
     * Instance URLs are built from baseUrl during construction; they are not static, so each
     * instance carries its own copy of these strings.
     */
    private String activitiesUrl = baseUrl + "/api/restricted/activities";
    private String blockedContentAddUrl = baseUrl + "/api/restricted/blocked-content/add";
    private String blockedContentRemoveUrl = baseUrl + "/api/restricted/blocked-content/remove";
    private String favoritesAddUrl = baseUrl + "/api/restricted/favorites/add";
    private String watchlistAddUrl = baseUrl + "/api/restricted/watchlist/add";
    private String rewardAddUrl = baseUrl + "/api/restricted/reward/add";
    private String rewardStatusUrl = baseUrl + "/api/restricted/reward/current-status";
    private String allCertificatesUrl = baseUrl + "/api/restricted/reward/all-certificates";

    /**
     * Three tokens are replaced in deleteWatchlistItem: the numeric profile ID, the source as
     * given and the URL-encoded content ID.
     */
    private String watchlistItemUrl = baseUrl + "/api/restricted/watchlist/{profile_id}/{source}/{content_id}";
    private String favoritesRemoveUrl = baseUrl + "/api/restricted/favorites/remove";
    private String activityUrl = baseUrl + "/api/common/activity";
    private String contentDetailsUrl = baseUrl + "/api/common/contents/details";

    private String contentDetailsListUrl = baseUrl + "/api/common/contents/details-list";
    private String searchSuggestUrl = baseUrl + "/api/common/search-suggestion/suggest";
    private String checkYoutubeUrl = baseUrl + "/api/common/contents/checkYoutube";
    private String safelistAddUrl = baseUrl + "/api/restricted/safelist/add";
    private String safelistRemoveUrl = baseUrl + "/api/restricted/safelist/remove";
    private String blockedTextAddUrl = baseUrl + "/api/restricted/blocked-text/add";
    private String blockedTextUnblockAllUrl = baseUrl + "/api/restricted/blocked-text/unblock/all";
    /**
     * Holds the same path as safelistAddUrl, so addToSafelistFromContent and
     * checkLiveContentSafety post to the same endpoint.
     */
    private String safelistInsertUrl = baseUrl + "/api/restricted/safelist/add";
    private String blockedTextUnblockSingleUrl = baseUrl + "/api/restricted/blocked-text/unblock/single";
    private String profileIconsUrl = baseUrl + "/api/common/lookups/profile-icons";
    /**
     * Carries its query string in the field, so getApiKeys sends a GET with no further parameters
     * added.
     */
    private String apiKeysVersionUrl = baseUrl + "/api/common/api-keys/version?id=elevenlabs_tts_api_key";


    /**
     * Shared builder for the NAVIGATION activities logged by logListPagination,
     * logSearchPagination, logChannelFlag and logPaginationRequest; each caller fills data with
     * its own keys and this method adds the envelope around it.
     */
    private SynchronousHttpRequest<BaseResponse> buildPaginationActivity(long activityTime, String screen, HashMap<String, Object> data) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        // Falls back to "anonymous" when no profile is active, so the request is still built and
        // sent under that user value.
        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(activityTime);

        // A new formatter is made on each call; SimpleDateFormat is not thread-safe, so a per-call
        // instance avoids sharing one across threads. It uses the JVM default time zone and a
        // numeric offset, e.g. epoch 0 in a UTC zone formats as "1970-01-01T00:00:00+0000".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        postBody.put("activityTime", formattedDate);

        String activityType;
        activityType = "NAVIGATION";

        postBody.put("activityType", activityType);

        String value;
        value = "List Pagination";
        // Writes into the caller's map, so the caller's data object is changed and any "value" or
        // "screen" key it already had is overwritten.
        data.put("value", value);
        data.put("screen", screen);

        // The data map is nested as one JSON object under "data" rather than merged into the top
        // level of the body.
        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request;
        request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        // JSON post type makes the body map serialize as a JSON object instead of form fields.
        request.setPostType(PostType.JSON);

        return request;
    }


    /**
     * Logs a WATCH activity for a question-and-answer lookup, stamping it with the current clock
     * rather than a caller-supplied time.
     */
    public SynchronousHttpRequest<BaseResponse> logWolframWatch(String question, String answer) {

        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        // The timestamp is taken when the request is built, not when it is sent, so a delayed send
        // still reports build time.
        time = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);


        String activityType;
        activityType = "WATCH";

        postBody.put("activityType", activityType);

        Map<String, Object> data;
        data = new HashMap<String, Object>();

        data.put("value", true);

        postBody.put("activityTime", formattedDate);

        // The question is stored twice, as contentTitle and question, so it appears in the same
        // key that logContentWatch uses for titles.
        data.put("contentSource", "wolfram");
        data.put("contentTitle", question);
        data.put("question", question);
        data.put("answer", answer);

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);

        return request;
    }

    /**
     * Logs a RECORD activity whose data.value is the boolean recording flag, e.g. true when
     * recording starts and false when it stops.
     */
    public SynchronousHttpRequest<BaseResponse> logRecord(long activityTime, boolean recording) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(activityTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        postBody.put("activityTime", formattedDate);

        String activityType;
        activityType = "RECORD";

        postBody.put("activityType", activityType);

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("value", recording);

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<BaseResponse> removeFavorite(Content content) {
        String method = favoritesRemoveUrl;

        GsonBuilder builder = new GsonBuilder();
        // Restricting to @Expose fields decides which Content fields reach the server; adding or
        // removing the annotation on Content changes this body.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        // Re-reading the JSON as a generic map turns numbers into Double under Gson's default
        // handling, e.g. an exposed long 42 is sent as 42.0.
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Builds a DELETE with no body whose target is entirely in the URL path.
     */
    public SynchronousHttpRequest<BaseResponse> deleteWatchlistItem(String source, String contentId) {
        String method = watchlistItemUrl;
        // Stays 0 when no profile is active, so the path then contains "/0/" for the profile
        // segment.
        long profileId = 0;
        if (AppPreferences.getInstance().getActiveProfile() != null) {
            profileId = AppPreferences.getInstance().getActiveProfile().getId();
        }

        // Only the content ID is URL-encoded; source is inserted exactly as given.
        method = method.replace("{profile_id}", profileId + "");
        method = method.replace("{source}", source);
        try {
            // URLEncoder uses form encoding, e.g. "a b/c" becomes "a+b%2Fc"; if encoding throws,
            // the stack trace is printed and the {content_id} token stays in the URL.
            method = method.replace("{content_id}", URLEncoder.encode(contentId, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.DELETE, method, BaseResponse.class, null);
        return request;
    }

    /**
     * Sends a POST with a null body marked as JSON; the response is parsed as
     * RewardCertificateResponse.
     */
    public SynchronousHttpRequest<RewardCertificateResponse> getRewardCurrentStatus() {
        String method = rewardStatusUrl;
        SynchronousHttpRequest<RewardCertificateResponse> request = new SynchronousHttpRequest<RewardCertificateResponse>(RequestMethod.POST, method, RewardCertificateResponse.class, null);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Logs a NAVIGATION activity whose data.value is the caller's free text, unlike the pagination
     * loggers, which fix value to "List Pagination".
     */
    public SynchronousHttpRequest<BaseResponse> logNavigation(long activityTime, String value) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(activityTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        postBody.put("activityTime", formattedDate);

        String activityType;
        activityType = "NAVIGATION";

        postBody.put("activityType", activityType);

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("value", value);

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);
        return request;

    }

    /**
     * Looks up one content item by ID with profile-specific headers; profile must be non-null
     * because its ID is read to find the stored profile.
     */
    public SynchronousHttpRequest<SingleContentResponse> getContentDetail(String contentId, Profile profile) {
        String method = contentDetailUrl;
        // Concatenating with "" turns a null contentId into the text "null" in the path rather
        // than throwing.
        method = method.replace("{id}", "" + contentId);

        HashMap<String, String> headers;
        // Headers are built from the profile stored in AppPreferences under the same ID, not from
        // the passed object, so the stored copy's fields are the ones sent.
        headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));

        SynchronousHttpRequest<SingleContentResponse> request = new SynchronousHttpRequest<SingleContentResponse>(RequestMethod.GET, method, SingleContentResponse.class, null, headers);
        return request;
    }

    /**
     * Logs a SPEECH_TO_TEXT activity; both transcripts must be non-null because isEmpty is called
     * on each.
     */
    public SynchronousHttpRequest<BaseResponse> logSpeechToText(long activityTime, String transcript, String alternateTranscript) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(activityTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        postBody.put("activityTime", formattedDate);

        postBody.put("activityType", "SPEECH_TO_TEXT");

        Map<String, Object> data = new HashMap<String, Object>();

        // Cases: ("hi", "") sends value "hi"; ("", "hey") sends value "" and value2 "hey"; ("hi",
        // "hey") sends both; ("", "") sends an empty data object.
        if (!transcript.isEmpty()) {
            data.put("value", transcript);
        }

        // A non-empty alternate transcript blanks "value" only when no primary transcript was set.
        // The alternate is then carried only in "value2".
        if (!alternateTranscript.isEmpty()) {
            if (transcript.isEmpty()) {
                data.put("value", "");
            }
            data.put("value2", alternateTranscript);
        }

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);
        return request;

    }

    /**
     * Logs an APP_STATE activity with value "Resume"; screenTimeStart carries the same formatted
     * instant as activityTime.
     */
    public SynchronousHttpRequest<BaseResponse> logAppResume(long activityTime) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(activityTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        postBody.put("activityTime", formattedDate);

        postBody.put("activityType", "APP_STATE");

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("value", "Resume");

        // Only a start is recorded here; logAppStateDuration is the method that also sends an end
        // and a duration.
        data.put("screenTimeStart", formattedDate);

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);
        return request;

    }

    /**
     * Posts the partial query text and parses suggestions into KaiSuggestionResponse; the query is
     * passed through unchanged, including null.
     */
    public SynchronousHttpRequest<KaiSuggestionResponse> suggestSearch(String query) {
        String method = searchSuggestUrl;
        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();
        postBody.put("query", query);
        SynchronousHttpRequest<KaiSuggestionResponse> request = new SynchronousHttpRequest<KaiSuggestionResponse>(RequestMethod.POST, method, KaiSuggestionResponse.class, postBody);
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<ContentResponse> fetchContentDetails(Content content, boolean parentView) {
        String method = contentDetailsUrl;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("source", content.getSource());
        map.put("contentId", content.getContentId());
        map.put("contentType", content.getContentType());
        map.put("templateType", content.getTemplateType());
        map.put("contentUrl", content.getContentUrl());
        map.put("title", content.getTitle());
        map.put("description", content.getDescription());
        map.put("favorite", content.getFavorite());
        map.put("watched", content.getWatched());
        map.put("query", content.getQuery());
        // The flag travels in the query string, e.g. parentView true gives
        // ".../contents/details?parentView=true".
        method = method.concat("?parentView=" + parentView);
        SynchronousHttpRequest<ContentResponse> request = new SynchronousHttpRequest<ContentResponse>(RequestMethod.POST, method, ContentResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Delegates with a null profile, so the request goes out without profile headers.
     */
    public SynchronousHttpRequest<UnblockResponse> unblockContent(Content content) {
        return unblockContentForProfile(content, null);
    }

    public SynchronousHttpRequest<UnblockResponse> unblockContentForProfile(Content content, Profile profile) {
        HashMap<String, String> headers = null;
        if (profile != null) {
            headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        }

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        SynchronousHttpRequest<UnblockResponse> request;
        // The two constructors differ only in whether headers are passed, so a null profile never
        // hands a null header map to the request.
        if (headers == null) {
            request = new SynchronousHttpRequest<UnblockResponse>(RequestMethod.POST, blockedContentRemoveUrl, UnblockResponse.class, map);
        } else {
            request = new SynchronousHttpRequest<UnblockResponse>(RequestMethod.POST, blockedContentRemoveUrl, UnblockResponse.class, map, headers);
        }
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Unblocks one blocked text entry by sending its id and message under the keys "id" and
     * "text"; textContent must be non-null.
     */
    public SynchronousHttpRequest<BaseResponse> unblockText(BlockedTextContent textContent, Profile profile) {
        HashMap<String, String> headers = null;
        if (profile != null) {
            headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        }

        // Only these two fields are sent, so other BlockedTextContent fields do not reach the
        // server.
        HashMap<String, Object> data = new HashMap<>();
        data.put("id", textContent.getId());
        data.put("text", textContent.getMessage());

        SynchronousHttpRequest<BaseResponse> request;
        if (headers == null) {
            request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, blockedTextUnblockSingleUrl, BaseResponse.class, data);
        } else {
            request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, blockedTextUnblockSingleUrl, BaseResponse.class, data, headers);
        }
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Returns the active profile's numeric ID as text, e.g. "17", or "anonymous" when none is
     * active; every activity logger uses this as activityUser.
     */
    public String getActiveProfileId() {
        String activityUser = "anonymous";
        if (AppPreferences.getInstance().getActiveProfile() != null) {
            activityUser = AppPreferences.getInstance().getActiveProfile().getId() + "";
        }
        return activityUser;
    }

    /**
     * Delegates with a null profile, so no profile headers are attached.
     */
    public SynchronousHttpRequest<BlockQueryResponse> queryBlockedText(String text) {
        return queryBlockedTextForProfile(text, null);
    }

    /**
     * Posts {"text": text} to the blocked-text add endpoint and parses the result as
     * BlockQueryResponse; with a profile, that stored profile's headers are attached.
     */
    public SynchronousHttpRequest<BlockQueryResponse> queryBlockedTextForProfile(String text, Profile profile) {
        HashMap<String, String> headers = null;
        if (profile != null) {
            headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        }

        HashMap<String, Object> postBody = new HashMap<>();
        postBody.put("text", text);

        SynchronousHttpRequest<BlockQueryResponse> request;
        if (headers == null) {
            request = new SynchronousHttpRequest<BlockQueryResponse>(RequestMethod.POST, blockedTextAddUrl, BlockQueryResponse.class, postBody);
        } else {
            request = new SynchronousHttpRequest<BlockQueryResponse>(RequestMethod.POST, blockedTextAddUrl, BlockQueryResponse.class, postBody, headers);
        }
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Delegates with a null profile, so the unblock-all request carries no profile headers.
     */
    public SynchronousHttpRequest<UnblockQueryResponse> unblockAllText() {
        return unblockAllTextForProfile(null);
    }

    /**
     * Fetches interval data as a GET with no body; profile must be non-null and selects the
     * headers through its stored copy.
     */
    public SynchronousHttpRequest<IntervalData> getIntervals(Profile profile) {
        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        SynchronousHttpRequest<IntervalData> request = new SynchronousHttpRequest<IntervalData>(RequestMethod.GET, intervalsUrl, IntervalData.class, null, headers);
        return request;
    }

    /**
     * Clears every blocked text entry with one POST; the body is an empty map, which is sent as an
     * empty JSON object.
     */
    public SynchronousHttpRequest<UnblockQueryResponse> unblockAllTextForProfile(Profile profile) {
        HashMap<String, String> headers = null;
        if (profile != null) {
            headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        }

        // An empty map rather than null keeps the JSON body present even though it has no fields.
        HashMap<String, Object> postBody = new HashMap<>();
        SynchronousHttpRequest<UnblockQueryResponse> request;
        if (headers == null) {
            request = new SynchronousHttpRequest<UnblockQueryResponse>(RequestMethod.POST, blockedTextUnblockAllUrl, UnblockQueryResponse.class, postBody);
        } else {
            request = new SynchronousHttpRequest<UnblockQueryResponse>(RequestMethod.POST, blockedTextUnblockAllUrl, UnblockQueryResponse.class, postBody, headers);
        }
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<RewardAnnouncementResponse> addToFavorites(Content content) {
        String method = rewardAddUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        SynchronousHttpRequest<RewardAnnouncementResponse> request = new SynchronousHttpRequest<RewardAnnouncementResponse>(RequestMethod.POST, method, RewardAnnouncementResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<BaseResponse> addToSafelistFromContent(Content content) {
        String method = safelistInsertUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<BaseResponse> addToWatchlist(Content content) {
        String method = watchlistAddUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Sends a POST with a null body marked as JSON and parses the list of certificates into
     * AllCertificateResponse.
     */
    public SynchronousHttpRequest<AllCertificateResponse> getAllCertificates() {
        String method = allCertificatesUrl;
        SynchronousHttpRequest<AllCertificateResponse> request = new SynchronousHttpRequest<AllCertificateResponse>(RequestMethod.POST, method, AllCertificateResponse.class, null);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * A plain GET whose only parameter is the fixed query string already in apiKeysVersionUrl.
     */
    public SynchronousHttpRequest<ApiKeysResponse> getApiKeys() {
        String method = apiKeysVersionUrl;
        SynchronousHttpRequest<ApiKeysResponse> request = new SynchronousHttpRequest<ApiKeysResponse>(RequestMethod.GET, method, ApiKeysResponse.class, null);
        return request;
    }

    /**
     * A plain GET for the lookup list of profile icons, with no body and default headers.
     */
    public SynchronousHttpRequest<ProfileIconListResponse> getProfileIcons() {
        String method = profileIconsUrl;
        SynchronousHttpRequest<ProfileIconListResponse> request = new SynchronousHttpRequest<ProfileIconListResponse>(RequestMethod.GET, method, ProfileIconListResponse.class, null);
        return request;
    }

    public SynchronousHttpRequest<BlockResponse> addToBlockedContent(Content content) {
        String method = blockedContentAddUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        SynchronousHttpRequest<BlockResponse> request = new SynchronousHttpRequest<BlockResponse>(RequestMethod.POST, method, BlockResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Requests details for a single item but sends it as a one-element JSON array, e.g. ("abc",
     * "yt") gives [{"source":"yt","contentId":"abc"}].
     */
    public SynchronousHttpRequest<ContentResponse> fetchContentDetailsList(String contentId, String source) {
        String method = contentDetailsListUrl;
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // values are written as JSON literals so quotes in them cannot break the payload
        String payload = "[{ \"source\" : " + gson.toJson(source) + ", \"contentId\" : " + gson.toJson(contentId) + " }]";
        List<HashMap<String, String>> list = gson.fromJson(payload, new TypeToken<List<HashMap<String, String>>>() {
        }.getType());
        // The constructor gets a null body and setPostBody then supplies the list, since the body
        // here is an array and not a map.
        SynchronousHttpRequest<ContentResponse> request = new SynchronousHttpRequest<ContentResponse>(RequestMethod.POST, method, ContentResponse.class, null);
        request.setPostBody(list);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Logs an APP_STATE span whose activityTime is the start instant; start and end are epoch
     * milliseconds formatted with the same pattern.
     */
    public SynchronousHttpRequest<BaseResponse> logAppStateDuration(long start, long end,
                                                                    String category) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(start);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        String endTime;
        // The same formatter renders both ends, so start and end carry the same zone offset.
        endTime = format.format(new Date(end));

        postBody.put("activityTime", formattedDate);

        String activityType;
        activityType = "APP_STATE";

        postBody.put("activityType", activityType);

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("value", category);

        data.put("screenTimeStart", formattedDate);

        data.put("screenTimeEnd", endTime);
        long duration;
        // Duration is plain milliseconds sent as text, e.g. start 1000 and end 61000 give "60000";
        // an end before start yields a negative number.
        duration = end - start;

        data.put("screenTimeDuration", duration + "");

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);

        return request;
    }

    /**
     * Delegates with a null profile, so the search goes out without profile headers.
     */
    public SynchronousHttpRequest<ContentResponse> search(String url, SearchParams params) {

        return searchForProfile(url, params, null);
    }

    /**
     * Posts a search to the caller-supplied URL, adding only the SearchParams fields that are
     * non-null; callers must check for a null return.
     */
    public SynchronousHttpRequest<ContentResponse> searchForProfile(String url, SearchParams params, Profile profile) {
        HashMap<String, String> headers = null;
        if (profile != null) {
            headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));
        }

        // category 0 gets no request
        if (url != null) {
            if (url.endsWith("channel-elastic/0")) {
                // Returning null here means no request exists for category 0, e.g. the URL from
                // getChannelElasticUrl(0); other URLs, including null, proceed.
                return null;
            }
        }

        HashMap<String, Object> postBody = new HashMap<String, Object>();
        // A null params object produces an empty JSON body instead of failing.
        if (params != null) {
            if (params.getQuery() != null) {
                postBody.put("query", params.getQuery());
            }

            if (params.getSearchDomains() != null) {
                postBody.put("searchDomains", params.getSearchDomains());
            }

            // The direction enum is sent by its toString form, which for an enum without an
            // override is the constant name, e.g. "next".
            if (params.getPaginationDirection() != null) {
                postBody.put("paginationDirection", params.getPaginationDirection().toString());
            }

            // paginationParams is put as an object and serialized as a nested JSON object by the
            // request.
            if (params.getPaginationParams() != null) {
                postBody.put("paginationParams", params.getPaginationParams());
            }

            if (params.getSource() != null) {
                String source = "source " + params.getSource();
                postBody.put("source", params.getSource());
            }

            if (params.getChannelId() != null) {
                String channelId = "channel id " + params.getChannelId();
                postBody.put("channelId", params.getChannelId());
            }

            if (params.getRegionCode() != null) {
                String regionCode = "region code " + params.getRegionCode();
                postBody.put("regionCode", params.getRegionCode());
            }

        }

        SynchronousHttpRequest<ContentResponse> request;
        if (headers == null) {
            request = new SynchronousHttpRequest<ContentResponse>(RequestMethod.POST, url, ContentResponse.class, postBody);
        } else {
            request = new SynchronousHttpRequest<ContentResponse>(RequestMethod.POST, url, ContentResponse.class, postBody, headers);
        }

        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Fetches a page of activity records parsed as a UserActivity array; profile and
     * activityLogRequest must be non-null, and all six paging and sorting values are sent even
     * when null.
     */
    public SynchronousHttpRequest<UserActivity[]> getUserActivities(Profile profile, ActivityLogRequest activityLogRequest) {
        HashMap<String, String> headers = HeaderInterceptor.buildProfileHeaders(AppPreferences.getInstance().getProfileById(profile.getId()));

        HashMap<String, Object> postBody = new HashMap<>();
        postBody.put("start", activityLogRequest.getStart());
        postBody.put("length", activityLogRequest.getLength());
        postBody.put("startTime", activityLogRequest.getStartTime());
        postBody.put("endTime", activityLogRequest.getEndTime());
        postBody.put("sortDirection", activityLogRequest.getSortDirection());
        postBody.put("sortProperty", activityLogRequest.getSortProperty());

        SynchronousHttpRequest<UserActivity[]> request = new SynchronousHttpRequest<UserActivity[]>(RequestMethod.POST, activitiesUrl, UserActivity[].class, postBody, headers);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<LiveVideoModerationResponse> checkLiveVideoModeration(Content content) {
        String method = checkYoutubeUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        SynchronousHttpRequest<LiveVideoModerationResponse> request = new SynchronousHttpRequest<LiveVideoModerationResponse>(RequestMethod.POST, method, LiveVideoModerationResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Uses the safelist add endpoint but parses the reply as LiveContentSafeResponse, so the same
     * POST as addToSafelistFromContent yields a richer result type.
     */
    public SynchronousHttpRequest<LiveContentSafeResponse> checkLiveContentSafety(Content content) {
        String method = safelistAddUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        SynchronousHttpRequest<LiveContentSafeResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, method, LiveContentSafeResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    public SynchronousHttpRequest<UnblockResponse> removeFromSafelist(Content content) {
        String method = safelistRemoveUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        SynchronousHttpRequest<UnblockResponse> request = new SynchronousHttpRequest<UnblockResponse>(RequestMethod.POST, method, UnblockResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Logs a LOGIN activity whose data.value is the success flag; when no profile is active yet,
     * activityUser is "anonymous".
     */
    public SynchronousHttpRequest<BaseResponse> logLogin(long activityTime, boolean success) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(activityTime);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        postBody.put("activityTime", formattedDate);

        String activityType;
        activityType = "LOGIN";

        postBody.put("activityType", activityType);

        Map<String, Object> data;
        data = new HashMap<String, Object>();

        data.put("value", success);

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<BaseResponse> addToFavoritesFromContent(Content content) {
        String method = favoritesAddUrl;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String value = gson.toJson(content);
        HashMap<String, Object> map = gson.fromJson(value, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, map);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Start and count are sent as strings, e.g. start 20 and count 10 give "20" and "10", inside a
     * NAVIGATION activity built by buildPaginationActivity.
     */
    public SynchronousHttpRequest<BaseResponse> logListPagination(long activityTime, String screen, int start, int count) {
        HashMap<String, Object> data;
        data = new HashMap<String, Object>();
        data.put("start", start + "");
        data.put("count", count + "");
        return buildPaginationActivity(activityTime, screen, data);
    }

    /**
     * searchParams, its pagination params and its direction must all be non-null, since each is
     * dereferenced before any check.
     */
    public SynchronousHttpRequest<BaseResponse> logSearchPagination(long activityTime, String screen, SearchParams searchParams) {
        HashMap<String, Object> data;
        data = new HashMap<>();
        data.put("query", searchParams.getQuery());
        data.put("url", searchParams.getPaginationParams().getUrl());
        // The direction text is always sent; a page token is added only when it is next or prev.
        data.put("direction", searchParams.getPaginationDirection().toString());
        // For next the forward token is logged and for prev the backward one, both under the
        // single key "pageToken".
        if (searchParams.getPaginationDirection() == PaginationDirection.next) {
            data.put("pageToken", searchParams.getPaginationParams().getNextPageToken());
        } else if (searchParams.getPaginationDirection() == PaginationDirection.prev) {
            data.put("pageToken", searchParams.getPaginationParams().getPrevPageToken());
        }
        return buildPaginationActivity(activityTime, screen, data);
    }

    /**
     * Reuses the pagination envelope, so a channel flag change is logged as NAVIGATION with value
     * "List Pagination"; flag and channelId are sent as strings.
     */
    public SynchronousHttpRequest<BaseResponse> logChannelFlag(long activityTime, String screen, String editTime, int flag, long channelId) {
        HashMap<String, Object> data;
        data = new HashMap<String, Object>();
        data.put("editTime", editTime);
        data.put("flag", flag + "");
        data.put("channelId", channelId + "");
        return buildPaginationActivity(activityTime, screen, data);
    }

    /**
     * All three values are stored as given, including null, and wrapped by
     * buildPaginationActivity.
     */
    public SynchronousHttpRequest<BaseResponse> logPaginationRequest(long activityTime, String screen, String query, String nextPageToken, String source) {
        HashMap<String, Object> data;
        data = new HashMap<>();
        data.put("query", query);
        data.put("nextPageToken", nextPageToken);
        data.put("source", source);
        return buildPaginationActivity(activityTime, screen, data);
    }

    /**
     * Logs a WATCH activity describing a played content item; content must be non-null, and its
     * fields are copied into data one by one.
     */
    public SynchronousHttpRequest<BaseResponse> logContentWatch(long activityTime, Content content) {
        String method;
        method = activityUrl;

        HashMap<String, Object> postBody;
        postBody = new HashMap<String, Object>();

        String activityUser = getActiveProfileId();
        method = method.replace("{profile_id}", activityUser);

        postBody.put("activityUser", activityUser);

        Date time;
        time = new Date(activityTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        String formattedDate;
        formattedDate = format.format(time);

        postBody.put("activityTime", formattedDate);

        String activityType;
        activityType = "WATCH";

        postBody.put("activityType", activityType);

        Map<String, Object> data;
        data = new HashMap<String, Object>();

        // value is always true for this activity, the same as in logWolframWatch.
        data.put("value", true);

        data.put("contentSource", content.getSource());

        data.put("contentId", content.getContentId());

        data.put("contentTitle", content.getTitle());
        data.put("playDuration", content.getPlayDuration());
        data.put("contentUrl", content.getContentUrl());
        data.put("extraInfo", content.getExtraInfo());
        data.put("watchDuration", content.getWatchDuration());
        data.put("description", content.getDescription());
        data.put("contentTag", content.getContentTag());
        // Only the first image URL is sent as the thumbnail; a null or empty list leaves the key
        // out.
        if (content.getImageUrls() != null) {
            if (content.getImageUrls().size() > 0) {
                data.put("thumbnail", content.getImageUrls().get(0));
            }
        }
        // productId comes from the content's own id, separate from the contentId sent above.
        data.put("productId", content.getId());
        // The channel and origin fields below are added only when non-null, so missing ones are
        // absent from data rather than sent as null, unlike the fields above.
        if (content.getChannelId() != null) {
            data.put("channelId", content.getChannelId());
        }

        if (content.getChannelTitle() != null) {
            data.put("channelTitle", content.getChannelTitle());
        }

        if (content.getChannelImageUrl() != null) {
            data.put("channelThumbnail", content.getChannelImageUrl());
        }

        if (content.getOriginCategory() != null) {
            data.put("originCategory", content.getOriginCategory());
        }

        if (content.getOriginTags() != null) {
            data.put("originTags", content.getOriginTags());
        }

        postBody.put("data", data);

        SynchronousHttpRequest<BaseResponse> request = new SynchronousHttpRequest<BaseResponse>(RequestMethod.POST, method, BaseResponse.class, postBody);
        request.setPostType(PostType.JSON);
        return request;
    }
}
