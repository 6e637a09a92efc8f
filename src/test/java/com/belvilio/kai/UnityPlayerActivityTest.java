package com.belvilio.kai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.content.NavigationWrapper;
import app.screens.HudFragment;
import app.screens.TextSearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendRule;

/** The Unity activity's start: its HUD, and a HUD button reaching a screen through NavigationWrapper. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void startsWithHud() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Fragment hud = activity.getSupportFragmentManager().findFragmentByTag("hud_fragment_tag");
        assertTrue(hud instanceof HudFragment && hud.isResumed());
    }

    /** The search button opens the text search screen in the HUD's menu container. */
    @Test
    public void searchButtonOpensTextSearch() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NavigationWrapper.getInstance().getCurrentFragment() instanceof TextSearchFragment);
    }
}
