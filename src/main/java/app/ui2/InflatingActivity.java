/*
 * Gives subclasses one FrameLayout root that every setContentView call adds to, instead of
 * replacing the window content. onCreate runs the base setup first and then onCreateContent, where
 * the layers are added in order.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Base that builds its screen in onCreateContent, layer by layer: each setContentView adds the
 * view or layout on top of the ones set before, so the Unity player, the fragment stack and the
 * splash stay stacked in one root.
 */
public abstract class InflatingActivity extends TimerBaseActivity {

    private FrameLayout contentRoot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateContent(savedInstanceState);
    }

    /**
     * Adds this activity's layers; subclasses call super first, so lower layers come first.
     */
    protected abstract void onCreateContent(Bundle savedInstanceState);

    @Override
    public void setContentView(int layoutResID) {
        // attachToRoot true makes the inflated layout a child of the shared root; because the root
        // is a FrameLayout, each later layer is drawn over the earlier ones.
        getLayoutInflater().inflate(layoutResID, getContentRoot(), true);
    }

    @Override
    public void setContentView(View view) {
        getContentRoot().addView(view);
    }

    /**
     * Created on first use and passed to the platform's setContentView only once; every later call
     * returns the same root.
     */
    private FrameLayout getContentRoot() {
        if (contentRoot == null) {
            contentRoot = new FrameLayout(this);
            super.setContentView(contentRoot);
        }
        return contentRoot;
    }
}
