/*
 * Exercises ContentApi searches and the CorellaConversation voice path against the catalogue
 * served by BackendRule's server. Searches are built from SearchParams and run synchronously, and
 * paging reuses the SearchParams that the previous response returned, with a direction set. The
 * conversation tests need a signed-in account. Whether a subscription is recorded on the server
 * decides if an utterance is answered or refused with a CorellaServiceException.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.exceptions.CorellaServiceException;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.contents.ContentStorage;
import com.belvilio.kai.corella.models.contents.PaginationDirection;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.responses.ContentResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendRule;

/** Content searches and the voice conversation against the backend stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final ContentApi api = new ContentApi();

    /** A text search finds the catalogue items whose words match, with the tracer's answer to the text. */
    @Test
    public void searchFindsMatchingContent() {
        SearchParams params = new SearchParams();
        // One word that matches exactly one catalogue title.
        params.setQuery("penguins");

        SynchronousHttpRequest<ContentResponse> search = api.search(ContentApi.getExploreAsyncUrl(), params);
        search.execute();

        ContentStorage storage = search.getResponse().getContentStorage();
        assertEquals(1, storage.getContentList().size());
        assertEquals("How penguins keep warm", storage.getContentList().get(0).getTitle());
        // Besides the item list, the response carries the conversation's answer, whose action
        // names what was done with the text.
        assertEquals("find_content", search.getResponse().getCorellaResponse().getAction());
    }

    /** The next page is asked with the token of the page before; the last page has no next token. */
    @Test
    public void pagesFollowTheNextToken() {
        // Empty SearchParams asks for the first page of the whole catalogue.
        SynchronousHttpRequest<ContentResponse> first = api.search(ContentApi.getExploreAsyncUrl(), new SearchParams());
        first.execute();
        // The returned params already hold the next-page token, so only the direction needs
        // setting before they are sent again.
        SearchParams params = first.getResponse().getContentStorage().getSearchParams();
        params.setPaginationDirection(PaginationDirection.next);

        SynchronousHttpRequest<ContentResponse> second = api.search(ContentApi.getExploreAsyncUrl(), params);
        second.execute();

        // The first page gives 10 items and the second the remaining 5, which is why no token
        // follows the second.
        assertEquals(10, first.getResponse().getContentStorage().getContentList().size());
        assertEquals(5, second.getResponse().getContentStorage().getContentList().size());
        assertNull(second.getResponse().getContentStorage().getSearchParams().getPaginationParams().getNextPageToken());
    }

    /** The voice conversation answers an utterance with the catalogue items its words find. */
    @Test
    public void utteranceIsAnsweredFromTheCatalogue() throws Exception {
        signIn();
        // The subscription is recorded on the server directly; without it the same call is
        // refused, as the next test shows.
        backend.server().setSubscription("ann@example.org", "kai_monthly");

        // Goes through the CorellaConversation singleton rather than a request built here, and
        // returns the parsed result directly.
        CorellaResultBean result = CorellaConversation.getInstance().sendUtterance("show me penguins");

        assertEquals("find_content", result.getCorellaResponse().getAction());
        assertEquals("How penguins keep warm", result.getContentStorage().getContentList().get(0).getTitle());
    }

    /** Without a subscription the conversation service is refused (402). */
    @Test(expected = CorellaServiceException.class)
    public void utteranceNeedsASubscription() throws Exception {
        signIn();

        // Signed in but with no subscription recorded, this call throws, and the expected
        // exception is what passes the test.
        CorellaConversation.getInstance().sendUtterance("show me penguins");
    }

    private void signIn() throws Exception {
        backend.signIn();
    }
}
