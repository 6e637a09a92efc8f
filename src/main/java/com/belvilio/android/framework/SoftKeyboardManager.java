/*
 * Shows and hides the soft keyboard through the system InputMethodManager and records the last
 * requested visibility in a flag. Construct it with a Context, or use the deprecated getInstance
 * followed by init; until a Context is given the manager field is null, so init must run before
 * the keyboard methods. Visibility listening is handed to KeyboardVisibilityEvent.
 */
package com.belvilio.android.framework;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvilio.android.framework.input.softkeyboard.KeyboardVisibilityEvent;
import com.belvilio.android.framework.input.softkeyboard.KeyboardVisibilityEventListener;

public class SoftKeyboardManager {

    private static SoftKeyboardManager instance;
    
    private Context ctx = null;
    private InputMethodManager imMgr = null;
    private boolean isShown = false;

    private SoftKeyboardManager() {

    }

    public SoftKeyboardManager(Context ctx) {
        this.ctx = ctx;
        imMgr = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public boolean isAcceptingText() {
        return imMgr.isAcceptingText();
    }

    public boolean isActive() {
        return imMgr.isActive();
    }

    /**
     * Reflects only calls made through this class, not whether the keyboard is really on screen.
     */
    public boolean isShown() {
        return isShown;
    }

    public void setKeyboardVisibilityListener(Activity activity, KeyboardVisibilityEventListener listener) {
        KeyboardVisibilityEvent.setEventListener(activity, listener);
    }

    public void init(Context ctx) {
        this.ctx = ctx;
        imMgr = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Deprecated
    public void show(View v){
    }

    public void showV2(View v){
        isShown = true;
        imMgr.showSoftInput(v, 0);
    }

    /**
     * A null view is ignored and leaves the flag unchanged; the window token comes from the view.
     */
    public void hide(View v){
        if (v == null) return;

        isShown = false;
        imMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    public void hideV2(View v){
        if (v == null) return;

        isShown = false;
        imMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * Unlike hide, clears the flag before touching the view and returns the InputMethodManager's
     * result.
     */
    public boolean hideComplete(View v){
        isShown = false;
        return imMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
    
    @Deprecated
    public static SoftKeyboardManager getInstance() {
        if (instance == null) {
            instance = new SoftKeyboardManager();
        }
        
        return instance;
    }
}
