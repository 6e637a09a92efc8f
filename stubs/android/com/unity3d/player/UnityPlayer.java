// Stands in for the Unity engine's player view (com.unity3d.player.UnityPlayer); no engine runs here.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain view in the engine's place. Each message sent to the avatar is kept, in order, so what the
 * app tells it can be read back. As the engine does once its scene has loaded, the first resume
 * calls the activity's onUnitySceneStart(); each track the bridge asks it to initialize is answered
 * with onUnityMusicLoaded().
 */
public class UnityPlayer extends FrameLayout {

    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());
    private static UnityPlayer current;

    private final Bundle settings = new Bundle();
    private boolean sceneStarted;

    public UnityPlayer(Context context) {
        super(context);
        current = this;
        // The engine's view takes the input focus, as it takes the keys and touches.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Keeps the message as {game object, method, argument}. */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(new String[]{gameObject, method, argument});
        UnityPlayer player = current;
        if (player != null && method.equals("InitializeMusic")) {
            player.callActivity("onUnityMusicLoaded");
        }
    }

    /** The messages sent so far, oldest first. */
    public static List<String[]> getSentMessages() {
        return sentMessages;
    }

    /** No engine takes input, so no event is used. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    /** The player's settings; none are set, so readers get their defaults. */
    public Bundle getSettings() {
        return settings;
    }

    /** The scene loads on the first resume; the engine then calls the activity by method name. */
    public void resume() {
        if (sceneStarted) return;
        sceneStarted = true;
        callActivity("onUnitySceneStart");
    }

    /** Calls the activity's public no-argument method of that name on the main thread. */
    private void callActivity(String method) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            try {
                context.getClass().getMethod(method).invoke(context);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // An activity without the callback is not told.
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        });
    }

    // Engine lifecycle calls: with no engine there is nothing else to start, stop or free.
    public void pause() {
    }

    public void quit() {
    }

    public void destroy() {
    }

    public void lowMemory() {
    }

    public void newIntent(Intent intent) {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
