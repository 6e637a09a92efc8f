/*
 * Drives KaiRequestFactory's account requests against the HTTP server that BackendRule runs, and
 * uses backend.server() to seed accounts and to read the codes it would mail. Each request is
 * built, run by execute() on the calling thread, and only then are getResponse(), isSuccessful()
 * or the validation errors read. The auth token from a login is not picked up by itself: the login
 * tests hand it to NAuth before calling getUserDetails, while the tests that only need an existing
 * session call backend.signIn().
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.CheckCredentialsResponse;
import com.belvilio.android.framework.servicewrappers.models.LoginResponse;
import com.belvilio.android.framework.servicewrappers.models.ReferenceResponse;
import com.belvilio.kai.corella.responses.PersonResponse;
import com.belvilio.kai.corella.responses.profiles.AllProfileResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendRule;

/** The parent account's requests against the backend stand-in: sign-up and login with the mailed code, the session, the parental gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /**
     * JUnit makes a new test instance for every test, so each test gets its own BackendRule.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private final KaiRequestFactory factory = new KaiRequestFactory();

    private void signIn() throws Exception {
        backend.signIn();
    }

    /** Sign-up, then the mailed code, then the password step gives the token that user-details needs. */
    @Test
    public void signUpWithMailedCodeOpensASession() {
        SynchronousHttpRequest<ReferenceResponse> signUp = factory.signUp("Ann", "ann@example.org");
        // The code is read only after execute() returns, so the server has already made it.
        signUp.execute();
        // The code the server would mail is read straight from the server, by address.
        String code = backend.server().lastCode("ann@example.org");
        // The URI from the sign-up response ties this code to that sign-up.
        SynchronousHttpRequest<ReferenceResponse> verify = factory.verifyLoginCode(signUp.getResponse().ref.uri, code, "push-token");
        verify.execute();
        SynchronousHttpRequest<LoginResponse> password = factory.loginWithPassword(verify.getResponse().ref.uri, "secret1");
        password.execute();
        // The token from the password step goes into NAuth, which the getUserDetails request below
        // relies on for its session.
        NAuth.getInstance().setToken(password.getResponse().authToken);

        SynchronousHttpRequest<PersonResponse> details = factory.getUserDetails();
        details.execute();

        assertEquals("ann@example.org", details.getResponse().getPerson().getEmail());
    }

    /** Login checks the password, then the code mailed to the parent gives the session. */
    @Test
    public void loginWithPasswordAndMailedCode() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        SynchronousHttpRequest<ReferenceResponse> login = factory.accountLogin("ann@example.org", "secret1");
        login.execute();
        String code = backend.server().lastCode("ann@example.org");
        // Unlike sign-up, where the code leads to a separate password step, here the code step
        // itself returns the auth token.
        SynchronousHttpRequest<LoginResponse> verify = factory.loginWithCode(login.getResponse().ref.uri, code, "push-token");
        verify.execute();
        NAuth.getInstance().setToken(verify.getResponse().authToken);

        SynchronousHttpRequest<PersonResponse> details = factory.getUserDetails();
        details.execute();

        assertEquals("Ann", details.getResponse().getPerson().getName());
    }

    /** A wrong password is a validation error on the password field. */
    @Test
    public void loginWithWrongPasswordIsRefused() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");

        SynchronousHttpRequest<ReferenceResponse> login = factory.accountLogin("ann@example.org", "secret2");
        login.execute();

        assertFalse(login.isSuccessful());
        // Index 0 means the refusal must carry at least one validation error, and the first one
        // must name the password field.
        assertEquals("password", login.getValidationErrors().get(0).errorField);
    }

    /** The parental gate compares the parent's password. */
    @Test
    public void parentalGateChecksThePassword() throws Exception {
        signIn();

        // Both checks run in the same signed-in session; only the password differs.
        SynchronousHttpRequest<CheckCredentialsResponse> wrong = factory.checkCredentials("secret2");
        wrong.execute();
        SynchronousHttpRequest<CheckCredentialsResponse> right = factory.checkCredentials("secret1");
        right.execute();

        // A wrong password comes back as a readable response whose isOk is false.
        assertFalse(wrong.getResponse().isOk());
        assertTrue(right.getResponse().isOk());
    }

    /** After logout the token no longer opens restricted endpoints. */
    @Test
    public void logoutEndsTheSession() throws Exception {
        signIn();
        // The logout response is not checked; the only proof of logout is the next request
        // failing.
        factory.logout().execute();

        SynchronousHttpRequest<AllProfileResponse> list = factory.listProfiles();
        list.execute();

        assertFalse(list.isSuccessful());
    }
}
