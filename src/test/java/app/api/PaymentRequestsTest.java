/*
 * Checks how KaiRequestFactory's subscription requests reflect the server's purchase records.
 * setUp signs in first, then a test either sends a purchase token the server never recorded or
 * records a subscription on the server and reads the current one. Both response types wrap their
 * fields in a nested getResponse(), and its status and subscribed flags are what gets asserted.
 */
package app.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.responses.CurrentSubscriptionResponse;
import com.belvilio.kai.corella.responses.SubscriptionPurchaseResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendRule;

/** Subscription requests against the backend stand-in, whose store knows no purchase unless a test records one. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequestsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final KaiRequestFactory factory = new KaiRequestFactory();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with a signed-in account.
        backend.signIn();
    }

    /** A purchase token the store does not know buys nothing. */
    @Test
    public void unknownPurchaseLeavesTheAccountUnpaid() {
        SynchronousHttpRequest<SubscriptionPurchaseResponse> purchase = factory.purchaseSubscription("made-up-token", null, "kai_monthly");
        purchase.execute();
        SynchronousHttpRequest<CurrentSubscriptionResponse> current = factory.getCurrentSubscription();
        current.execute();

        // A refused purchase shows as a false status in a readable response, and the account then
        // reads as not subscribed.
        assertFalse(purchase.getResponse().getResponse().isStatus());
        assertFalse(current.getResponse().getResponse().isSubscribed());
    }

    /** A subscription the store recorded shows as active. */
    @Test
    public void recordedSubscriptionIsActive() {
        // Recorded on the server with no purchase request, so only the reading side is tested
        // here.
        backend.server().setSubscription("ann@example.org", "kai_monthly");

        SynchronousHttpRequest<CurrentSubscriptionResponse> current = factory.getCurrentSubscription();
        current.execute();

        assertTrue(current.getResponse().getResponse().isSubscribed());
    }
}
