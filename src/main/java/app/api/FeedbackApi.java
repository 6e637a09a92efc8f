/*
 * Builds POST requests with JSON bodies for the feedback endpoints and returns them unexecuted, so
 * running them is up to the caller. Both endpoint URLs are joined to a shared base when the class
 * loads.
 */
package app.api;

import com.belvilio.android.framework.http.PostType;
import com.belvilio.android.framework.http.RequestMethod;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.requests.FeedbackRequest;
import com.belvilio.kai.corella.responses.feedbacks.FeedbackMessagesResponse;
import com.belvilio.kai.corella.responses.feedbacks.SendFeedbackResponse;

import java.util.HashMap;

public class FeedbackApi {

    /**
     * Not final, but the two URLs below are computed from it once, at class initialization, so
     * reassigning it later would not change them.
     */
    private static String baseUrl = "https://app.childtimer.example/app-pub";
    private static final String exploreMessagesUrl = baseUrl + "/api/restricted/feedback/explore-messages";
    private static final String postMessageUrl = baseUrl + "/api/restricted/feedback/postMessage";

    public FeedbackApi() {
    }

    /**
     * Sends an empty body; getExploreMessagesPage posts to the same URL with pagination added.
     */
    public SynchronousHttpRequest<FeedbackMessagesResponse> getExploreMessages() {
        HashMap<String, Object> params = new HashMap<>();
        SynchronousHttpRequest<FeedbackMessagesResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, exploreMessagesUrl, FeedbackMessagesResponse.class, params);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<FeedbackMessagesResponse> getExploreMessagesPage(FeedbackRequest params) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // Only the pagination params of the request object are sent, under the paginationParams
        // key.
        paramsMap.put("paginationParams", params.getPaginationParams());

        SynchronousHttpRequest<FeedbackMessagesResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, exploreMessagesUrl, FeedbackMessagesResponse.class, paramsMap);
        request.setPostType(PostType.JSON);

        return request;
    }

    public SynchronousHttpRequest<SendFeedbackResponse> postMessage(String msg) {
        HashMap<String, Object> params = new HashMap<>();
        // The text goes under the messageBody key and is put into the map exactly as passed,
        // including null.
        params.put("messageBody", msg);

        SynchronousHttpRequest<SendFeedbackResponse> request = new SynchronousHttpRequest<>(RequestMethod.POST, postMessageUrl, SendFeedbackResponse.class, params);
        request.setPostType(PostType.JSON);
        return request;
    }
}
