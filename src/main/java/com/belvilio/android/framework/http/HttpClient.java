/*
 * Holds one shared OkHttpClient behind a synchronized lazy singleton and sends every request
 * through it. init binds NAuth and installs, once, an interceptor that attaches stored cookies,
 * followed by ReceivedCookiesInterceptor. addInterceptor replaces by class, and newRequest
 * rewrites each URL with backendUrl before making the call.
 */
package com.belvilio.android.framework.http;

import android.content.Context;

import com.belvilio.android.framework.NAuth.NAuth;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The one OkHttp client of the app. Cookies the server sets are kept in NAuth and sent back with
 * every request. The system property kai.backend (e.g. http://127.0.0.1:8080), when set, points
 * every request at that server instead of the host written in its URL.
 */
public class HttpClient {
    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Guards the cookie interceptors so that repeated init calls don't add them again.
     */
    private boolean initialized = false;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Binds NAuth, where cookies live, and installs the cookie interceptors once.
     */
    public synchronized void init(Context ctx) {
        // Runs on every call, before the guard, so NAuth is bound to the latest context even when
        // the interceptors already exist.
        NAuth.getInstance().init(ctx);
        if (initialized) {
            return;
        }
        initialized = true;
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                HashSet<String> cookies = NAuth.getInstance().getCookie();
                if (cookies != null) {
                    for (String cookie : cookies) {
                        // addHeader, unlike header, keeps each stored cookie as its own Cookie
                        // header; a null set sends the request without cookies.
                        builder.addHeader("Cookie", cookie);
                    }
                }
                return chain.proceed(builder.build());
            }
        });
        // Application interceptors run in list order, so the stored cookies are already on the
        // request when this one sees it.
        client.interceptors().add(new ReceivedCookiesInterceptor());
    }

    /**
     * Adds the interceptor in place of one of the same class added before (a later start of the
     * app or of UnityPlayerActivity), so each is installed once.
     */
    public synchronized void addInterceptor(Interceptor interceptor) {
        for (Iterator<Interceptor> it = client.interceptors().iterator(); it.hasNext(); ) {
            // The class must match exactly, so a subclass or a different anonymous class is kept;
            // the cookie interceptors added by init are never removed here.
            if (it.next().getClass() == interceptor.getClass()) {
                it.remove();
            }
        }
        client.interceptors().add(interceptor);
    }

    public void clearCookies() {
        NAuth.getInstance().clearCookie();
    }

    public Call newRequest(Request request) {
        // The request is rebuilt with its URL passed through backendUrl; newBuilder carries its
        // headers and body over.
        return client.newCall(request.newBuilder().url(backendUrl(request.urlString())).build());
    }

    /**
     * The url with scheme, host and port taken from kai.backend, path and query kept; unchanged
     * when the property is unset.
     */
    public static String backendUrl(String url) {
        String backend = System.getProperty("kai.backend");
        // An unset or empty property, one that HttpUrl can't parse, or a source URL it can't parse
        // leaves the URL as it was.
        HttpUrl target = backend == null || backend.isEmpty() ? null : HttpUrl.parse(backend);
        HttpUrl source = HttpUrl.parse(url);
        if (target == null || source == null) {
            return url;
        }
        // Example: with the property on http port 8080, a request for /v1/items?page=2 keeps that
        // path and query, and only its scheme, host and port change. target.port() is the
        // effective port, so a property without a port gives 80 for http.
        return source.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }
}
