/*
 * Builds and hands out the app's shared helpers from one Context: the constructor runs init, which
 * sets up TtsSpeaker, ResourceLookup, the HTTP client, AppPreferences, NAuth and ViewPump, then
 * creates the remaining helpers. Most getters return objects made in init; the asset loader and
 * keyboard helper are built on first request. The HTTP client and sound manager are built in init
 * through their lazy getters, and the sound manager is rebuilt on demand after releaseSound. The
 * sound manager sits in a static field, so it is shared by every instance until releaseSound
 * clears it.
 */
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
import app.prefs.ProfileStore;
import app.resources.ResourceLookup;
import app.tts.TtsSpeaker;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class AppServices {

    /**
     * Static, unlike the other fields: every AppServices sees the same SoundManager, and releasing
     * it through any instance affects all of them.
     */
    private static SoundManager soundManager;
    private ClickLock clickLock;
    private Context context;
    private ImageLoadListener tracker;
    private HttpClient httpClient;
    private AppPreferences settings;
    private GameAssetManager game;
    private RedrawTrigger uiHelper;
    private SoftKeyboardManager keyboard;
    private ProfileStore profileStore;
    private ParentalSession session;
    private WatchTimer idleTimer;

    public AppServices(Context context) {
        this.context = context;
        init();
    }

    /**
     * Order matters: the HTTP client is set up before preferences save the user agent, and
     * settings must be set before getEffects reads them.
     */
    private void init() {
        TtsSpeaker.getInstance().init(context);
        ResourceLookup.getInstance().init(context);
        getHttpClient();
        AppPreferences.getInstance().init(context);
        AppPreferences.getInstance().saveUserAgent();
        settings = AppPreferences.getInstance();
        NAuth.getInstance().init(context);
        // Routes view inflation through Calligraphy so text views without their own fontPath
        // attribute get the default font from assets.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/HelveticaNeue.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        clickLock = new ClickLock();
        tracker = ImageLoaderFactory.create(context, 2154);
        soundManager = getEffects();
        uiHelper = new RedrawTrigger();
        profileStore = new ProfileStore(context.getSharedPreferences("kai_sp", Context.MODE_PRIVATE));
        session = new ParentalSession();
        idleTimer = new WatchTimer();
    }

    /**
     * Created on first request and reused afterwards.
     */
    public GameAssetManager getAssetLoader() {
        if (game == null) {
            game = new GameAssetManager(context);
        }
        return game;
    }

    public ImageLoadListener getImageLoader() {
        return tracker;
    }

    public SoundManager getEffects() {
        if (soundManager == null) {
            try {
                // Construction needs the preferences, so settings must already be assigned; if it
                // throws, the error is only printed, null is returned, and the next call tries
                // again.
                soundManager = new SoundManager(context, getPreferences());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return soundManager;
    }

    public RedrawTrigger getRedrawTrigger() {
        return uiHelper;
    }

    public TtsSpeaker getSpeechHelper() {
        return TtsSpeaker.getInstance();
    }

    /**
     * Built once per instance: the HeaderInterceptor and SessionInterceptor are attached only on
     * this first call, so repeated calls do not stack them.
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

    @Override
    protected void finalize() throws Throwable {
        // Releases the shared sound manager when this instance is garbage-collected, which also
        // drops it for any other instance.
        releaseSound();
        super.finalize();
    }

    public AppPreferences getPreferences() {
        return settings;
    }

    public ClickLock getClickLock() {
        return clickLock;
    }

    public SoftKeyboardManager getKeyboardHelper() {
        if (keyboard == null) {
            keyboard = new SoftKeyboardManager(context);
        }
        return keyboard;
    }

    /**
     * The stored profiles, kept in the same preference file as the settings.
     */
    public ProfileStore getProfileStore() {
        return profileStore;
    }

    /**
     * The parental password session that secure screens check and lock.
     */
    public ParentalSession session() {
        return session;
    }

    /**
     * The idle timer; the timer dialog resets it when it plays an interruption.
     */
    public WatchTimer getIdleTimer() {
        return idleTimer;
    }

    /**
     * Clears the static reference so the next getEffects builds a fresh one.
     */
    public void releaseSound() {
        // A second call finds null and does nothing.
        if (soundManager != null) {
            soundManager.release();
            soundManager = null;
        }
    }
}
