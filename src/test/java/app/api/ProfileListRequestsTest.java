/*
 * Uses ContentApi and FeedbackApi against BackendRule's server after setUp signs in. Each test
 * makes a write and then checks that it shows up in the matching list: favourites, blocked text,
 * the activity log or the feedback thread. Lists are read through search with a list URL, and the
 * items sit in the content or blocked-text storage of the ContentResponse. For the activity log,
 * the listed child is saved as active in AppPreferences before the watch is logged, and that
 * child's log is then read.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.models.contents.BlockedTextContent;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.models.useractivities.IntervalData;
import com.belvilio.kai.corella.models.useractivities.UserActivity;
import com.belvilio.kai.corella.requests.ActivityLogRequest;
import com.belvilio.kai.corella.responses.BlockQueryResponse;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.corella.responses.feedbacks.FeedbackMessagesResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.prefs.AppPreferences;
import backend.BackendRule;

/** A child profile's own lists, its activity log and the account's feedback thread against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListRequestsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final ContentApi api = new ContentApi();

    @Before
    public void setUp() throws Exception {
        backend.signIn();
    }

    /** A favourite added is on the favourites list, marked as favourite. */
    @Test
    public void favouriteIsListed() {
        Content content = new Content();
        // Only the source and id are set; the title asserted below comes from the server's
        // catalogue entry for that id.
        content.setSource("youtube");
        content.setContentId("mu001");
        // The add response is not checked; the list read afterwards is the proof.
        api.addToFavoritesFromContent(content).execute();

        SynchronousHttpRequest<ContentResponse> list = api.search(ContentApi.getFavoritesListUrl(), new SearchParams());
        list.execute();

        List<Content> favourites = list.getResponse().getContentStorage().getContentList();
        assertEquals("The alphabet song", favourites.get(0).getTitle());
        // The listed item carries the favourite flag as well as being on the list.
        assertTrue(favourites.get(0).getFavorite());
    }

    /** Blocked text is listed until it is unblocked. */
    @Test
    public void blockedTextIsListedUntilUnblocked() {
        // Sending the text to the block query is what adds it to the blocked-text list.
        SynchronousHttpRequest<BlockQueryResponse> block = api.queryBlockedText("monsters");
        block.execute();
        SynchronousHttpRequest<ContentResponse> list = api.search(ContentApi.getBlockedTextListUrl(), null);
        list.execute();
        List<BlockedTextContent> blocked = list.getResponse().getBlockedTextStorage().getBlockedTextList();

        // Unblocking takes the listed item itself, so it has to come from the list read above.
        api.unblockText(blocked.get(0), null).execute();
        SynchronousHttpRequest<ContentResponse> after = api.search(ContentApi.getBlockedTextListUrl(), null);
        after.execute();

        assertEquals("monsters", blocked.get(0).getMessage());
        // An empty list afterwards shows that the one blocked entry was removed.
        assertTrue(after.getResponse().getBlockedTextStorage().getBlockedTextList().isEmpty());
    }

    /** A watch the app logs on /api/common/activity is in the child's activity log, in the first interval. */
    @Test
    public void loggedWatchIsInTheActivityLog() {
        SynchronousHttpRequest<AllProfileResponse> profiles = new KaiRequestFactory().listProfiles();
        profiles.execute();
        // Index 0 takes the signed-in account's first profile, so at least one has to exist.
        Profile child = profiles.getResponse().getProfiles()[0];
        // Saved as active before the watch is logged, so the watch belongs to this child.
        AppPreferences.getInstance().saveActiveProfile(child);
        Content content = new Content();
        content.setSource("youtube");
        content.setContentId("mu002");
        api.logContentWatch(System.currentTimeMillis(), content).execute();

        // Intervals are fetched first because the log request is built from one of them.
        SynchronousHttpRequest<IntervalData> intervals = api.getIntervals(child);
        intervals.execute();
        SynchronousHttpRequest<UserActivity[]> log = api.getUserActivities(child, ActivityLogRequest.getDefault(intervals.getResponse().getIntervals().get(0)));
        log.execute();

        // Entry 0 is read, so the logged watch must be the first activity in that interval.
        assertEquals("WATCH", log.getResponse()[0].getType());
        assertEquals("mu002", log.getResponse()[0].getData().getContentId());
    }

    /** A message posted to the developer is in the account's feedback thread. */
    @Test
    public void postedFeedbackIsInTheThread() {
        FeedbackApi feedback = new FeedbackApi();
        // The post response is ignored; only the thread read back is asserted.
        feedback.postMessage("The owl video does not play").execute();

        SynchronousHttpRequest<FeedbackMessagesResponse> thread = feedback.getExploreMessages();
        thread.execute();

        // The message just posted has to be the first one in the thread.
        assertEquals("The owl video does not play", thread.getResponse().getMessages().get(0).getMessageBody());
    }
}
