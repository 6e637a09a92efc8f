/*
 * Tests how SynchronousHttpRequest reports failures from HttpClient against BackendRule's server.
 * A 403 becomes an error response that keeps the server's message. A 412 becomes a list of
 * validation errors, with no error response. A server that does not answer gives error code "0"
 * and the request URL as written.
 */
package com.belvilio.android.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.api.KaiRequestFactory;
import backend.BackendRule;

/** Failed requests through HttpClient against the backend stand-in: what error each gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SynchronousHttpRequestTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() {
        // HttpClient is a singleton, so it is initialized against the test application before any
        // request runs.
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** A restricted call without a session is forbidden; the server's errorMessage is kept. */
    @Test
    public void forbiddenGivesPageForbiddenWithServerMessage() {
        // getUserDetails is made without signing in first, so the server has no session and
        // forbids the call.
        SynchronousHttpRequest<?> request = new KaiRequestFactory().getUserDetails();
        request.execute();

        assertFalse(request.isSuccessful());
        assertEquals(ErrorCodes.PAGE_FORBIDDEN, request.getErrorResponse().errorCode);
        assertEquals("no session", request.getErrorResponse().message);
    }

    /** A 412 body is read as validation errors, not as an error response. */
    @Test
    public void preconditionGivesValidationErrors() {
        // "not-an-email" fails the server's email check, so the first validation error names the
        // email field with invalid_email.
        SynchronousHttpRequest<?> request = new KaiRequestFactory().signUp("Ann", "not-an-email");
        request.execute();

        assertFalse(request.isSuccessful());
        assertNull(request.getErrorResponse());
        assertEquals("email", request.getValidationErrors().get(0).errorField);
        assertEquals("invalid_email", request.getValidationErrors().get(0).errorCode);
    }

    /** With no server to answer, the error has code 0 and the URL as the code wrote it. */
    @Test
    public void noAnswerGivesCodeZeroAndTheUrl() {
        // With the server stopped, the request never gets a status code. The error code "0" and
        // the requestUrl, still on the backend.example host, come from the client side.
        backend.server().stop();
        SynchronousHttpRequest<?> request = new KaiRequestFactory().getUserDetails();
        request.execute();

        assertFalse(request.isSuccessful());
        assertEquals("0", request.getErrorResponse().errorCode);
        assertTrue(request.getErrorResponse().requestUrl.startsWith("https://backend.example/pub/"));
    }
}
