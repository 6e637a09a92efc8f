/*
 * Extends UnityPlayer so that any SurfaceView it adds as a child is kept out of the top and
 * media-overlay Z layers, which places the surface behind the window's other views.
 */
package com.belvilio.kai.ui.utils;

import android.content.ContextWrapper;
import android.view.SurfaceView;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer {

    private SurfaceView surfaceView;

    public MyUnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
    }

    @Override
    public void addView(View child) {
        if (child instanceof SurfaceView) {
            surfaceView = (SurfaceView) child;
            surfaceView.setZOrderMediaOverlay(false);
            surfaceView.setZOrderOnTop(false);
        }
        super.addView(child);
    }
}
