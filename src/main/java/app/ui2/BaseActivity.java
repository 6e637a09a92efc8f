/*
 * Base activity that wraps its context with ViewPump, keeps the window in immersive mode, feeds
 * display-cutout safe insets into a shared RedrawTrigger taken from AppServices, and owns a
 * RequestDispatcher through which subclasses send HTTP requests and queued runnables. The
 * dispatcher is created only in onCreate, so sendRequest and postWhenReady drop their work until
 * then; onDestroy shuts it down. The resumed flag tracks whether the activity sits between
 * onResume and onPause.
 */
package app.ui2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.ui.utils.RedrawTrigger;
import com.belvilio.kai.ui.utils.RequestDispatcher;
import com.belvilio.kai.ui.utils.UiHelper;

import app.api.ContentApi;
import app.util.AppServices;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Dependency container looked up from CrazyTalkerApplication in onCreate; null before that.
     */
    protected AppServices diComponent;

    private View decorView;

    /**
     * True only between onResume and onPause, read by subclasses through isResumedState.
     */
    private boolean resumed;

    /**
     * Created with the activity object, so it posts to the looper of the constructing thread,
     * which for an activity is the main thread.
     */
    protected Handler handler = new Handler();

    /**
     * Created after super.onCreate and shut down in onDestroy; callers copy it into a local so the
     * null check and the call use the same reference.
     */
    private RequestDispatcher requestQueue;


    /**
     * Shared trigger from AppServices; the insets listener writes cutout values into it and the
     * observer in onCreate reads them back.
     */
    RedrawTrigger redrawTrigger;

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping before any layout is inflated lets ViewPump intercept every inflation made
        // through this activity's context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    protected void logInsets(int left,int top,int right, int bottom, int orientation)
    {
        new StringBuilder().append("top ").append(top);
        new StringBuilder().append("bottom ").append(bottom);
        new StringBuilder().append("left ").append(left);
        new StringBuilder().append("right ").append(right);
        new StringBuilder().append("orientation ").append(orientation);
    }

    /**
     * A request sent before onCreate has created the dispatcher is discarded without error; a null
     * callback means the response is not handled.
     */
    public void sendRequest(IHttpRequest request, RequestDispatcher.ResponseCallback callback) {
        RequestDispatcher dispatcher = requestQueue;
        if (dispatcher != null) {
            dispatcher.submit(request, callback);
        }
    }

    /**
     * Goes through the dispatcher's execute rather than the handler, and does nothing before
     * onCreate creates the dispatcher.
     */
    public void postWhenReady(Runnable message) {
        RequestDispatcher dispatcher = requestQueue;
        if (dispatcher != null) {
            dispatcher.execute(message);
        }
    }

    protected boolean isResumedState()
    {
        return resumed;
    }


    /**
     * Compares the pending flag getNewFav with the stored getFavorite: newFav true and favorite
     * false sends an add, newFav false and favorite true sends a remove, equal flags send neither.
     * The watchlist request goes out in every case, and none of the three responses is handled
     * since no callback is given.
     */
    public void updateFavorite(Content content)
    {
        if(content.getNewFav()!=content.getFavorite())
        {
            if(content.getNewFav())
            {
                sendRequest(new ContentApi().addToFavoritesFromContent(content), null);
            }
            else
            {
                sendRequest(new ContentApi().removeFavorite(content), null);
            }
        }
        sendRequest(new ContentApi().addToWatchlist(content), null);
    }


    public void recordPlay(long profileId,Content content)
    {
        sendRequest(new ContentApi().logContentWatch(profileId, content), null);
    }

    /**
     * Always posts rather than running inline, so the runnable runs after the current message even
     * when called from the main thread.
     */
    public void runOnMainThread(Runnable runnable)
    {
        handler.post(runnable);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The decor view and the trigger are assigned before the insets listener and the observer
        // that read them are registered.
        decorView =getWindow().getDecorView();
        diComponent =  CrazyTalkerApplication.getDIManager(this);

        redrawTrigger = diComponent.getRedrawTrigger();

        ViewCompat.setOnApplyWindowInsetsListener(decorView,
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        // Without a cutout the trigger keeps its earlier values; the insets are
                        // still dispatched to child views and returned unconsumed.
                        if (insets.getDisplayCutout() != null) {
                            redrawTrigger.setValues(
                                    insets.getDisplayCutout().getSafeInsetTop(),
                                    insets.getDisplayCutout().getSafeInsetBottom(),
                                    insets.getDisplayCutout().getSafeInsetLeft(),
                                    insets.getDisplayCutout().getSafeInsetRight(),
                                    getResources().getConfiguration().orientation

                            );
                        }
                        ViewCompat.onApplyWindowInsets(v, insets);

                        return insets;
                    }
                }

        );


            // Bound to this activity's lifecycle, so changes arrive only while it is started;
            // values are forwarded only once the trigger reports ready.
            redrawTrigger.getTrigger().observe(this, new Observer<Object>() {
                public void onChanged(@Nullable Object data) {
                    if(redrawTrigger.isReady()) {
                        logInsets(  redrawTrigger.getEndValue(),     redrawTrigger.getStartValue(),         redrawTrigger.getStep(),         redrawTrigger.getMiddleValue(),  redrawTrigger.getDuration());

                    }
                }
            });


        super.onCreate(savedInstanceState);
        // Runs on the main thread, so this Handler is bound to the main looper.
        requestQueue = new RequestDispatcher(new Handler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.shutdown();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;


    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed =true;
        if (decorView != null) {
            // Registered on every resume so system UI changes on the decor view reach
            // onSystemUiVisibilityChange.
            decorView.setOnSystemUiVisibilityChangeListener(BaseActivity.this);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Note that system bars will only be "visible" if none of the
        // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // A cleared fullscreen bit means the system bars have come back, for example after a
            // swipe, so immersive mode is entered again at once.
            UiHelper.enterImmersiveMode(decorView);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Cutout modes exist only from API 28; short-edges mode lets the window extend into the
        // cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutUtils.setLayoutInDisplayCutoutMode(getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        super.onWindowFocusChanged(hasFocus);
        new StringBuilder().append("").append(hasFocus);
        if (hasFocus) {
            // Immersive flags are reapplied whenever focus returns, such as after a dialog closes.
            UiHelper.enterImmersiveMode(decorView);
        }
    }


}
