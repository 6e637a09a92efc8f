// Stands in for the Unity engine's player view (com.unity3d.player.UnityPlayer); no engine runs here.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain view in the engine's place. Each message sent to the avatar is kept, in order, so what the
 * app tells it can be read back.
 */
public class UnityPlayer extends FrameLayout {

    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Keeps the message as {game object, method, argument}. */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(new String[]{gameObject, method, argument});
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

    // Engine lifecycle calls: with no engine there is nothing to start, stop or free.
    public void pause() {
    }

    public void resume() {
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
