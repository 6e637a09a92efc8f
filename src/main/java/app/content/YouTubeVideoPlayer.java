/*
 * Plays a video inside a WebView page built from a raw HTML template, reporting its events through
 * the YouTube player listener interfaces supplied at construction. restoreState must run first: it
 * creates the web view, adds it to the container and configures it, and until then every control
 * method does nothing. Commands reach the page as JavaScript calls, while the page calls back
 * through the JSInterface bridge methods, which update playing, duration and current time and post
 * the listener calls to the handler. Links the page tries to open are never followed; a watch link
 * only yields a caption change carrying its video id.
 */
package app.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.belvilio.kai.R;
import com.belvilio.kai.ui.views.VideoEnabledWebView;

import java.io.IOException;
import java.io.InputStream;

import app.image.CaptionListener;
import app.image.MediaController;

import org.apache.commons.io.IOUtils;

import app.ui.FullscreenChromeClient;

public class YouTubeVideoPlayer implements MediaController {

    private final FrameLayout container;
    private final Context context;
    private final int videoViewId;

    private VideoEnabledWebView webView;
    private CaptionListener listener;

    private long durationMillis;
    private long currentTimeMillis;
    private boolean playing = false;
    private final YouTubePlayer.PlayerStateChangeListener stateListener;
    private final YouTubePlayer.OnInitializedListener initListener;
    private final YouTubePlayer.PlaybackEventListener playbackListener;
    private FullscreenChromeClient chromeClient;
    /**
     * Bound to the looper of the thread that constructs this player; the bridge methods run on a
     * WebView background thread, so posting through it moves listener calls onto that looper.
     */
    private Handler handler;

    public YouTubeVideoPlayer(Context context, int videoViewId, FrameLayout container,
                              YouTubePlayer.PlayerStateChangeListener stateListener,
                              YouTubePlayer.OnInitializedListener initListener,
                              YouTubePlayer.PlaybackEventListener playbackListener) {
        this.container = container;
        this.context = context;
        this.videoViewId = videoViewId;
        this.stateListener = stateListener;
        this.initListener = initListener;
        this.playbackListener = playbackListener;

        handler = new Handler();
    }

    private String extractVideoId(String url) {
        String videoId = null;
        try {
            Uri uri = Uri.parse(url);

            if (uri.getPath().startsWith("/watch") && TextUtils.equals(uri.getHost(), "www.youtube.com")
                    && uri.getQuery().startsWith("v=") && !url.contains("action=share")) {
                // Only the "v" parameter is kept, so further query parameters are dropped, as in
                // "v=abc&t=5" giving "abc".
                videoId = uri.getQueryParameter("v");
            } else {
                new StringBuilder().append("path: ").append(uri.getPath());
                new StringBuilder().append("host: ").append(uri.getHost());
                new StringBuilder().append("host: ").append(uri.getQuery());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoId;
    }

    /**
     * An empty or null id, or no listener set, is ignored.
     */
    private void handleVideoUrl(String url) {
        final String videoId = extractVideoId(url);
        if (!TextUtils.isEmpty(videoId) && listener != null) {
            listener.onCaptionChanged(videoId);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        final WebSettings settings = webView.getSettings();

        // Long presses are consumed, so the page gets no selection or context menu.
        webView.setOnLongClickListener(
                new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // Both overloads return true, so the web view never navigates; each link is only checked
        // for a video id. The String overload is the one called on Android versions before the
        // request-based one existed.
        webView.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        new StringBuilder().append("url: ").append(url);
                        handleVideoUrl(url);

                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        new StringBuilder().append("request: ").append(request.getUrl().toString());
                        handleVideoUrl(request.getUrl().toString());

                        return true;
                    }
                });

        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches the @JavascriptInterface methods below as JSInterface, e.g.
        // JSInterface.onPlaybackEnded().
        webView.addJavascriptInterface(this, "JSInterface");

        chromeClient =
                new FullscreenChromeClient(container, webView) {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                    }
                };

        chromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @Override
            public void onFullscreen(boolean open) {
                new StringBuilder().append("").append(open);
                if (listener != null) {
                    listener.onFullscreen(open);
                }
            }
        });

        webView.setWebChromeClient(chromeClient);

        // Initialization is reported as a success right after setup, on the handler, with null
        // provider and player and wasRestored false, without waiting for the page to load.
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInitializationSuccess(null, null, false);
                }
            });
        }
    }

    @Override
    public void release() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void setListener(CaptionListener listener) {
        this.listener = listener;
    }

    /**
     * Whole seconds by integer division: 90500 ms sends seekTo(90).
     */
    @Override
    public void seekTo(long timeInMillis) {
        if (webView != null) {
            webView.evaluateJavascript("seekTo(" + timeInMillis / 1000 + ");", null);
        }
    }

    /**
     * True only while the chrome client is in fullscreen; false before setupWebView has created
     * it.
     */
    @Override
    public boolean isPrepared() {
        return chromeClient != null && chromeClient.isFullscreen();
    }

    @Override
    public void prepare(String url, long timeInMillis, boolean autoStart) {

        if (webView == null) {
            return;
        }

        try {
            final InputStream is = context.getResources().openRawResource(R.raw.yt_fallback);
            String html = IOUtils.toString(is);
            IOUtils.closeQuietly(is);
            html = html.replace("$VIDEO_ID$", url).replace("$START$", timeInMillis / 1000 + "");

            if (!autoStart) {
                html = html.replace("autoplay=1", "autoplay=0");

                if (playbackListener != null) {
                    playbackListener.onBuffering(false);
                }
            }

            webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * bundle and manager are not read; each call creates a new web view filling the container and
     * runs setupWebView on it.
     */
    @Override
    public void restoreState(Bundle bundle, FragmentManager manager) {
        webView = new VideoEnabledWebView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(webView, params);
        setupWebView();
    }

    @Override
    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    @Override
    public long getDurationMillis() {
        return durationMillis;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setFullScreen(boolean b) {

    }

    /**
     * Reported as an initialization failure with UNKNOWN_ERROR and a null provider, followed by a
     * pause.
     */
    @JavascriptInterface
    public void onError() {
        playing = false;

        // Checks stateListener, and calls playbackListener only when it is set.
        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (initListener != null) {
                        initListener.onInitializationFailure(null, YouTubeInitializationResult.UNKNOWN_ERROR);
                    }
                    if (playbackListener != null) {
                        playbackListener.onPaused();
                    }
                }
            });
        }
    }

    /**
     * Buffering is reported as buffering true followed by a pause.
     */
    @JavascriptInterface
    public void onPlaybackBuffering() {
        playing = false;

        if (playbackListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playbackListener.onBuffering(true);
                    playbackListener.onPaused();
                }
            });
        }
    }

    /**
     * Two separate posts queue onStopped before onVideoEnded, so they run in that order on the
     * handler's looper.
     */
    @JavascriptInterface
    public void onPlaybackEnded() {
        playing = false;
        if (playbackListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playbackListener.onStopped();
                }
            });
        }

        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onVideoEnded();
                }
            });
        }
    }

    @JavascriptInterface
    public void onPlaybackPaused() {
        playing = false;

        if (playbackListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playbackListener.onPaused();
                }
            });
        }
    }

    /**
     * duration is seconds as text; the cast truncates before multiplying, so "212.7" gives 212000.
     * On a parse failure the earlier durationMillis is kept. Listeners get buffering false,
     * playing, then video started, in posting order.
     */
    @JavascriptInterface
    public void onPlaybackStarted(String duration) {
        new StringBuilder().append("on playback started ").append(duration);
        playing = true;

        try {
            durationMillis = (long) Double.parseDouble(duration) * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (playbackListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playbackListener.onBuffering(false);
                    playbackListener.onPlaying();
                }
            });
        }

        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onVideoStarted();
                }
            });
        }

        new StringBuilder().append("on playback started ").append(durationMillis);
    }

    /**
     * Parsed like the duration, so "3.9" gives 3000; a non-numeric time gives 0. Each update marks
     * the video playing.
     */
    @JavascriptInterface
    public void onPlaybackTimeUpdated(String time) {
        try {
            currentTimeMillis = (long) Double.parseDouble(time) * 1000L;
        } catch (NumberFormatException e) {
            currentTimeMillis = 0;
        }

        playing = true;
    }

    @Override
    public void pause() {
        if (webView != null) {
            webView.evaluateJavascript("stopVideo();", null);
        }
    }

    /**
     * Buffering true is reported at once on the caller's thread, before the page is asked to
     * start; onPlaybackStarted later reports buffering false.
     */
    @Override
    public void play() {
        if (webView != null) {
            if (playbackListener != null) {
                playbackListener.onBuffering(true);
            }

            webView.evaluateJavascript("startVideo();", null);
        }
    }
}
