/*
 * Swaps the web view for the page's full-screen view in a shared container and back again, keeping
 * the callback so the web view can be told when full screen ends.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.belvilio.kai.ui.views.VideoEnabledWebView;

/**
 * Shows a page's full-screen video in the container in place of the web view, and tells the
 * listener when full screen opens and closes.
 */
public class FullscreenChromeClient extends WebChromeClient {
    private final FrameLayout container;
    private final VideoEnabledWebView webView;
    private View fullscreenView;
    private CustomViewCallback fullscreenCallback;
    private FullscreenListener fullscreenListener;

    public FullscreenChromeClient(FrameLayout container, VideoEnabledWebView webView) {
        this.container = container;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Kept until onHideCustomView; a non-null fullscreenView is what isFullscreen reports.
        fullscreenView = view;
        fullscreenCallback = callback;
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE, so the web view keeps its place in the layout while hidden.
        webView.setVisibility(View.INVISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide without a prior show does nothing and tells no listener.
        if (fullscreenView == null) {
            return;
        }
        container.removeView(fullscreenView);
        webView.setVisibility(View.VISIBLE);
        if (fullscreenCallback != null) {
            // Tells the web content the custom view is gone, once the web view is visible again.
            fullscreenCallback.onCustomViewHidden();
        }
        fullscreenView = null;
        fullscreenCallback = null;
        // The listener hears false only after both fields are cleared, so isFullscreen already
        // reports false.
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(false);
        }
    }

    public boolean isFullscreen() {
        return fullscreenView != null;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    public interface FullscreenListener {
        void onFullscreen(boolean open);
    }
}
