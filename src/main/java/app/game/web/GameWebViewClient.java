/*
 * Restricts what a WebView may load to an allow list and passes page lifecycle and load errors on
 * to an optional listener. Sub-resource requests go through shouldInterceptRequest and
 * interceptRequest, and navigations go through shouldOverrideUrlLoading; both use isUrlAllowed. An
 * empty allow list turns filtering off. Both onReceivedError overloads feed handleReceivedError,
 * which maps error codes to listener calls.
 */
package app.game.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class GameWebViewClient extends WebViewClient {

    private final Logger logger = Logger.forClass(GameWebViewClient.class);

    private GameLoadListener listener;
    /**
     * Matched by exact string equality, so this URL passes even when its host is not in the allow
     * list.
     */
    private String contentUrl;
    private List<String> safeUrls = new ArrayList<>();
    /**
     * Must not be null, because isEmpty is called on it without a check. An empty list means every
     * URL is allowed.
     */
    private List<String> allowedUrls;


    public GameWebViewClient(String contentUrl, List<String> allowedUrls, GameLoadListener listener) {
        this.listener = listener;
        this.contentUrl = contentUrl;
        this.allowedUrls = allowedUrls;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private WebResourceResponse interceptRequest(WebView view, WebResourceRequest request, String url) {

        // With an empty list isUrlAllowed is never called, so every request counts as allowed.
        boolean isAllowed = allowedUrls.isEmpty() || isUrlAllowed(url);
        // Sub-resources outside the allow list get an empty response
        if (!isAllowed) {
            // Main-frame requests that are not allowed still fall through to the default handling
            // here; blocking them is left to shouldOverrideUrlLoading.
            if (!request.isForMainFrame()) {

                logger.debug("KAIWEBCLIENT", "not allowed url " + url + " isAllowed:: " + isAllowed + " isForMainFrame:: " + request.isForMainFrame());
                // Empty MIME type and encoding with a null stream give the page an empty body
                // instead of the real resource.
                return new WebResourceResponse("", "", null);

            }
        }

        logger.debug("KAIWEBCLIENT", "url " + url + " isAllowed:: " + isAllowed + " isForMainFrame:: " + request.isForMainFrame());

        // Allowed requests, and main-frame ones, get the WebView's normal loading.
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Only host-lookup and unknown errors reach the listener; any other code is just logged.
     * failingUrl must be non-null.
     */
    private void handleReceivedError(WebView view, int errorCode, String description, Uri failingUrl) {
        String host = failingUrl.getHost();


        logger.info("host " + host);
        logger.info("error code " + errorCode);

        switch (errorCode) {
            case ERROR_HOST_LOOKUP:
                if (listener != null) {
                    listener.onConnectionError();
                }
                break;

            case ERROR_UNKNOWN:
                if (listener != null) {
                    listener.onError();
                }
                break;
        }
    }

    private boolean isUrlAllowed(String url) {

        String host = Uri.parse(url).getHost();
        boolean isAllowed = false;

        // A difference such as a trailing slash makes this exact comparison fail, so the host
        // check below decides instead.
        if (url.equals(contentUrl)) {
            return true;
        }

        for (String allowedUrl : allowedUrls) {
            logger.debug("KAIWEBCLIENT", "Safe Urls:: " + allowedUrl);
            // An entry is a host, with or without scheme and path; only that host and its
            // subdomains pass.
            String allowedHost = Uri.parse(allowedUrl.contains("://") ? allowedUrl : "https://" + allowedUrl).getHost();
            // With entry "example.com", the host "cdn.example.com" passes because of the dot
            // suffix, while "badexample.com" fails. A URL with no host yields null and fails
            // unless it equals contentUrl.
            if ((host != null && (host.equals(allowedHost) || host.endsWith("." + allowedHost))) || url.equals(contentUrl)) {

                isAllowed = true;
                break;
            }
        }

        return isAllowed;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        logger.debug("KAIWEBCLIENT", "onPage Commit:: " + url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (listener != null) {
            listener.onLoadingComplete();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        logger.debug("KAIWEBCLIENT ", "onPageStart:: ");
        if (listener != null) {
            listener.onLoadingStarted();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        Uri failingUrl = request.getUrl();
        String toastContent = error.getErrorCode() + " --  " + error.getDescription();
        // Shares handling with the legacy overload, so both API paths report errors the same way.
        handleReceivedError(view, error.getErrorCode(), error.getDescription().toString(), failingUrl);

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

        // Every HTTP error response the WebView reports, whatever its status and including
        // sub-resources, is reported as onGameNotFound without the code.
        int errorCode = errorResponse.getStatusCode();

        String toastContent = errorCode + "";

        if (listener != null) {
            listener.onGameNotFound();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Converts the Uri to a string so the same string checks apply.
        return interceptRequest(view, request, request.getUrl().toString());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String toast = "URL::" + request.getUrl().toString();
        // Returning true cancels the navigation. This happens only when the list is non-empty and
        // the URL fails the host or contentUrl check.
        return !(allowedUrls.isEmpty() || this.isUrlAllowed(request.getUrl().toString()));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        String toast = "deprecated URL::" + url;

        // This older overload cancels every navigation it receives.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String toastContent = errorCode + " --  " + description;
        // Parses the string so it can share the Uri-based handler.
        handleReceivedError(view, errorCode, description, Uri.parse(failingUrl));
    }

}
