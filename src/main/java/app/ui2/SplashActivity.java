/*
 * Abstract base activity that puts a splash layer over its content and removes it when hideSplash
 * is called. Hiding starts a fade-out on the splash container, hides it on the main thread, and
 * one second later clears the splash backgrounds and hides the icon. splashHidden stops
 * configuration changes from putting the splash background back afterwards.
 */
package app.ui2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.belvilio.kai.R;

public abstract class SplashActivity extends MediaBaseActivity {
    /**
     * Set once in hideSplash and never cleared.
     */
    private boolean splashHidden;
    FrameLayout splashContainer;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashContainer = findViewById(R.id.splash_container);
    }

    @Override
    public void hideSplash() {
        super.hideSplash();
        splashHidden = true;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.splash_container).setAnimation(AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_out));
                findViewById(R.id.splash_container).setVisibility(View.GONE);
            }
        });
        // Runs one second after the container is already hidden, and drops the container and icon
        // backgrounds so those drawables are no longer referenced.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashContainer.setBackgroundResource(0);
                findViewById(R.id.splash_icon).setBackgroundResource(0);
                findViewById(R.id.splash_icon).setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!splashHidden) {
            splashContainer.setBackgroundResource(0);
            splashContainer.setBackgroundResource(R.drawable.layer_splash_bg);
        }
    }
}
