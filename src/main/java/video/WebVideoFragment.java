/*
 * Plays the same kind of video content in a WebView instead of the native player, driving an HTML
 * page loaded from a raw resource. FallbackLoadTask reads the page off the main thread, fills in
 * $VIDEO_ID$ and $START$, and loads it on the UI thread; it starts in onViewCreated and again
 * after verification succeeds. Java controls the page through evaluateJavascript calls to
 * startVideo, stopVideo, loadNew and seekTo. The page reports back through the methods exposed as
 * JSInterface, most of which post their work to the UI thread. The reported time in seconds is
 * stored as the end time in milliseconds and also serves as the current playback time.
 */
package video;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import app.log.Logger;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.game.MusicPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.commons.io.IOUtils;

public class WebVideoFragment extends VideoContentBase {

    private Logger log = Logger.forClass(WebVideoFragment.class);
    public static final int DEFAULT_VALUE = 0;
    private View fragmentView;
    private WebView webView;
    /**
     * Set only by page callbacks (true on start, false on pause) and returned by isPlaying; it is
     * written from both the JavaScript bridge thread and the UI thread.
     */
    private boolean playing = false;

    /**
     * The raw page template, filled in by FallbackLoadTask; if reading fails it keeps its previous
     * value.
     */
    private String html;
    /**
     * At most one load runs; onPause and onVerificationSuccess cancel the pending task.
     */
    private FallbackLoadTask loadTask;

    private View progressView, errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getVideoContent();

        int layoutId;
        // Same choice as the native player: the related-videos layout only when related videos are
        // shown and the content is not restricted.
        if (shouldShowRelatedVideos() && !getVideoContent().isRestricted()) {
            layoutId = R.layout.fragment_yt_fallback;
        } else {
            layoutId = R.layout.fragment_yt_fallback_parent;
        }

        fragmentView = inflater.inflate(layoutId, container, false);
        return fragmentView;
    }



    /**
     * The screen-size hooks and hidePlayer do nothing here; the page lays itself out.
     */
    @Override
    public void setPlayerFullScreen() {
    }

    @Override
    public void setPlayerSmallScreen() {
    }

    @Override
    @JavascriptInterface
    public void onError() {
        // The page calls this on a bridge thread, so the UI work is posted to the UI thread, and
        // it is skipped once detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    makePlayerSmall();
                }
            });
        }
    }

    @Override
    public void onSeeking() {

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Pauses the WebView through a reflective call to onPause; any exception is only
            // printed.
            Method method = WebView.class.getMethod("onPause");
            method.invoke(webView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (loadTask != null) {
            // Cancelled so that a load still pending does not reach the page after the pause.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onVerificationSuccess() {

        // After verification, a pending load is dropped and the page is loaded again from scratch.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new FallbackLoadTask();
        loadTask.execute();

        super.onVerificationSuccess();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        GameConvoScreen.getInstance().hideAllTexts();

        setDurationStartTime(System.currentTimeMillis());

        initializeUi(view);

        progressView = view.findViewById(R.id.pb);
        errorView = view.findViewById(R.id.error);

        setParentModeDisableButton(view);
        setUnsafeBtnView(view);

        if (shouldShowRelatedVideos()) {
            View rootView = view.findViewById(R.id.related_videos_container);
            initializeRelatedVideos(rootView);
        }

        initializeWithContent();
        webView = view.findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for both the player page and the bridge. File access is off, and
        // media may start without a user gesture, so startVideo() can play directly.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // Keep the player page; do not navigate away from it
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods to the page as window.JSInterface.
        webView.addJavascriptInterface(this, "JSInterface");
        // The first load starts here, after webView and its settings are ready.
        loadTask = new FallbackLoadTask();
        loadTask.execute();
    }



    /**
     * Reads and fills the template in the background and posts only the loadDataWithBaseURL call
     * to the UI thread; for example, a play duration of 75500 ms gives $START$ = 75.
     */
    private class FallbackLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                InputStream is = getResources().openRawResource(R.raw.yt_fallback);
                html = IOUtils.toString(is);
                IOUtils.closeQuietly(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String videoId = getVideoContent().getContentId();
            // start position in seconds
            final long start = getVideoContent().getPlayDuration().longValue() / 1000;
            // String.replace replaces every occurrence of each placeholder.
            final String page = html.replace("$VIDEO_ID$", videoId).replace("$START$", start + "");

            // If the fragment is detached there is no activity to post to, so nothing is loaded.
            if (getActivity() == null) {
                return null;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
                }
            });
            return null;
        }
    }

    @Override
    public void play() {
        log.info("playing() .. ");
        // Calls the page's startVideo function; the result callback is null.
        webView.evaluateJavascript("startVideo();", null);

    }

    @Override
    public void playNew() {
        // load the new video at its start position
        Content content = getVideoContent();
        // Builds a call such as loadNew('abc', 75) for a play duration of 75500 ms; the id goes
        // inside single quotes.
        String js = "loadNew('" + content.getContentId() + "', " + (content.getPlayDuration() / 1000) + ");";
        log.info(js);
        webView.evaluateJavascript(js, null);
    }

    @Override
    public void pause() {
        log.info("pausing video() .. ");
        webView.evaluateJavascript("stopVideo();", null);
    }

    @Override
    public void resume() {
        // Background music is stopped first. Unlike restorePlayer, this always calls play()
        // without checking willPlay.
        MusicPlayer.getInstance().stop();
        try {
            Method method = WebView.class.getMethod("onResume");
            method.invoke(webView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        play();

    }

    @Override
    public void restorePlayer() {
        try {
            Method method = WebView.class.getMethod("onResume");
            method.invoke(webView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (willPlay()) {
            play();
        }
    }

    @Override
    public void seekTo(long millis) {
        // Whole seconds only: 1999 ms becomes seekTo(1).
        long seconds = millis / 1000;
        String js = "seekTo(" + seconds + ");";
        webView.evaluateJavascript(js, null);

    }

    @Override
    public boolean isPlaying() {
        // Reflects the last callback from the page, not a live query.
        return playing;
    }

    @Override
    public void hidePlayer() {
    }

    @Override
    public void showError() {
        // showError, showProgress and hideProgress each leave exactly one of progress, web view
        // and error visible.
        progressView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @JavascriptInterface
    public void onPlaybackEnded() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mirrors the native end-of-video path: finishing, end time set to the total
                    // duration, stop, seek to 0 (seekTo(0);), and shrink.
                    setIsFinishing(true);
                    setDurationEndTime(getVideoContent().getTotalDuration());
                    pause();
                    setSeekTime(0);
                    seekTo((int) getSeekTime());
                    makePlayerSmall();
                }
            });
        }
    }

    @JavascriptInterface
    public void onPlaybackPaused() {
        // Set directly on the bridge thread before the post.
        playing = false;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @JavascriptInterface
    public void onPlaybackStarted(final String time) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first start report hides the progress view and shows the web view.
                    hideProgress();

                    playing = true;
                    if (!videoStartedOnce()) {
                        try {
                            Double.parseDouble(time);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void onPlaybackBuffering() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressOverlay();
                }
            });
        }
    }

    @JavascriptInterface
    public void onPlaybackTimeUpdated(final String time) {

        try {
            // The time arrives as seconds text: "12.7" becomes 12 and is stored as 12000 ms; text
            // that cannot be parsed stores DEFAULT_VALUE, which is 0. This runs on the bridge
            // thread without posting to the UI thread.
            Double ct = Double.parseDouble(time);
            setDurationEndTime(ct.longValue() * 1000);
        } catch (NumberFormatException e) {
            setDurationEndTime(DEFAULT_VALUE);
        }
        adjustPlaybackTiming();
    }

    @Override
    public long getPlaybackDuration() {
        // Taken from the content metadata, not from the page.
        return getVideoContent().getTotalDuration();
    }

    @Override
    public long getCurrentPlaybackTime() {
        // The last time the page reported, rounded down to a whole second.
        return getDurationEndTime();
    }

    @Override
    public void reinitializeRelatedVideos() {
        // Requires fragmentView, so it must run after onCreateView.
        View rootView = fragmentView.findViewById(R.id.related_videos_container);
        initializeRelatedVideos(rootView);
    }

    public void showProgressOverlay() {
        // Same visibility as hideProgress: the web view is shown and the progress and error views
        // are hidden, so a buffering report shows the page, not the progress view.
        progressView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }
}
