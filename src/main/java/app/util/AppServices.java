package app.util;

import android.content.Context;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.SoftKeyboardManager;
import com.belvilio.android.framework.http.HttpClient;
import com.belvilio.kai.R;
import com.belvilio.kai.game.GameAssetManager;
import com.belvilio.kai.ui.utils.DeviceUtils;
import com.belvilio.kai.ui.utils.RedrawTrigger;

import app.image.ImageLoadListener;
import app.image.impl.ImageLoaderFactory;
import app.network.HeaderInterceptor;
import app.network.SessionInterceptor;
import app.prefs.AppPreferences;
import app.resources.ResourceLookup;
import app.tts.TtsSpeaker;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Builds the app-wide helpers once per instance; the sound manager is static and so shared across
 * instances.
 */
public class AppServices {

    private static SoundManager soundManager;
    private ClickLock clickLock;
    private Context context;
    private ImageLoadListener tracker;
    private HttpClient httpClient;
    private AppPreferences settings;
    private GameAssetManager game;
    private RedrawTrigger uiHelper;
    private SoftKeyboardManager keyboard;

    public AppServices(Context context) {
        this.context = context;
        init();
    }

    /**
     * Order matters: the HTTP client is set up before preferences save the user agent, and
     * settings must be set before getSoundManager reads them.
     */
    private void init() {
        TtsSpeaker.getInstance().init(context);
        ResourceLookup.getInstance().init(context);
        getHttpClient();
        AppPreferences.getInstance().init(context);
        AppPreferences.getInstance().saveUserAgent();
        settings = AppPreferences.getInstance();
        NAuth.getInstance().init(context);
        // Installs a default font for inflated views through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/HelveticaNeue.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        clickLock = new ClickLock();
        // The second argument is passed through as given.
        tracker = ImageLoaderFactory.create(context, 2154);
        soundManager = getSoundManager();
        uiHelper = new RedrawTrigger();
    }

    public GameAssetManager getGame() {
        if (game == null) {
            game = new GameAssetManager(context);
        }
        return game;
    }

    public ImageLoadListener getTracker() {
        return tracker;
    }

    /**
     * Lazily creates the shared sound manager; if construction throws, null is returned and a
     * later call tries again.
     */
    public SoundManager getSoundManager() {
        if (soundManager == null) {
            try {
                soundManager = new SoundManager(context, getSettings());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return soundManager;
    }

    public RedrawTrigger getUiHelper() {
        return uiHelper;
    }

    public TtsSpeaker getAnalyticsService() {
        return TtsSpeaker.getInstance();
    }

    /**
     * Interceptors are added only the first time, so repeated calls do not stack duplicate
     * headers.
     */
    public HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClient.getInstance();
            httpClient.init(context);
            httpClient.addInterceptor(new HeaderInterceptor(DeviceUtils.getHeaderValue(context)));
            httpClient.addInterceptor(new SessionInterceptor(context));
        }
        return httpClient;
    }

    /**
     * Runs only when the collector finalizes this object, which may be late or never; call
     * releaseSound explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        releaseSound();
        super.finalize();
    }

    public AppPreferences getSettings() {
        return settings;
    }

    public ClickLock getClickLock() {
        return clickLock;
    }

    public SoftKeyboardManager getKeyboardManager() {
        if (keyboard == null) {
            keyboard = new SoftKeyboardManager(context);
        }
        return keyboard;
    }

    /**
     * Clears the static reference so the next getSoundManager builds a fresh one.
     */
    public void releaseSound() {
        if (soundManager != null) {
            soundManager.release();
            soundManager = null;
        }
    }
}
