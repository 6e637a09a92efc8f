/*
 * Tests HttpClient's cookie jar against a local JDK HttpServer. The server records the Cookie
 * header of each request and always sets SESSION=abc. The requests name a backend.example URL, but
 * the kai.backend property points HttpClient at the local server. The test relies on the requests
 * reaching it there.
 */
package com.belvilio.android.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Cookies a server sets go back with later requests until clearCookies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    private HttpServer server;
    private final List<String> cookiesSeen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the OS for a free port. The actual port is read back below to build the
        // kai.backend address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null when a request carries no Cookie header, which is what the first
            // and last assertions expect.
            cookiesSeen.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=abc; Path=/");
            // A 204 status with length -1 sends the headers only, with no body, so the client has
            // nothing to read.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The property must be set before init, so the client is configured with the local
        // address.
        System.setProperty("kai.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The property is cleared so that later tests in the same JVM are not sent to this server.
        System.clearProperty("kai.backend");
        server.stop(0);
    }

    @Test
    public void cookieGoesBackUntilCleared() throws Exception {
        Request request = new Request.Builder().url("https://backend.example/pub/x").build();
        HttpClient.getInstance().newRequest(request).execute();
        HttpClient.getInstance().newRequest(request).execute();
        HttpClient.getInstance().clearCookies();
        HttpClient.getInstance().newRequest(request).execute();

        // The first request has no cookie yet. The second sends the cookie the first response set.
        // The third goes out after clearCookies and again has none.
        assertNull(cookiesSeen.get(0));
        assertEquals("SESSION=abc;", cookiesSeen.get(1));
        assertNull(cookiesSeen.get(2));
    }
}
