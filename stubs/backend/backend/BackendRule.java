// Test rule for the backend stand-in (not part of the app): starts BackendServer and points the app at it.
package backend;

import com.belvilio.android.framework.NAuth.AuthToken;
import com.belvilio.android.framework.NAuth.NAuth;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule for tests against the backend stand-in: starts a BackendServer on a free port and points the app's
 * backend hosts at it through the kai.backend system property for the length of one test.
 */
public class BackendRule extends ExternalResource {

    private BackendServer server;

    public BackendServer server() { return server; }

    /** Signs the app in as Ann, a new account with one child, as a finished login would. */
    public void signIn() throws Exception {
        AuthToken token = new AuthToken();
        // Skips the mailed-code login steps: the token comes straight from a seeded account.
        token.value = server.addAccount("Ann", "ann@example.org", "secret1");
        NAuth.getInstance().setToken(token);
    }

    @Override
    protected void before() throws Throwable {
        server = new BackendServer().start(0);
        System.setProperty("kai.backend", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("kai.backend");
        server.stop();
    }
}
