package com.belvilio.kai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belvilio.android.framework.NAuth.NAuth;

import com.belvilio.kai.ui.activites.DashboardActivityTest;

import app.account.LoginFragment;
import app.account.VerifyEmailFragment;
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

    /** Without a login the Unity entry asks for one: password, then the mailed code, signs the parent in. */
    @Test
    public void loginWithMailedCode() throws Exception {
        backend.server().addAccount("Ann", "ann@example.org", "secret1");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        View login = await(LoginFragment.class).requireView();
        ((EditText) login.findViewById(R.id.text_email)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.text_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        View verify = await(VerifyEmailFragment.class).requireView();
        ((EditText) verify.findViewById(R.id.text_code)).setText(backend.server().lastCode("ann@example.org"));
        verify.findViewById(R.id.btn_verify).performClick();
        DashboardActivityTest.await(() -> NAuth.getInstance().isTokenAvailable());
        assertTrue(NAuth.getInstance().isTokenAvailable());
    }

    /** The search button opens the text search screen in the HUD's menu container. */
    @Test
    public void searchButtonOpensTextSearch() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NavigationWrapper.getInstance().getCurrentFragment() instanceof TextSearchFragment);
    }

    /** Waits, as the launcher's test does, until the HUD shows the screen. */
    private static Fragment await(Class<? extends Fragment> screen) {
        DashboardActivityTest.await(() -> screen.isInstance(NavigationWrapper.getInstance().getCurrentFragment()));
        Fragment current = NavigationWrapper.getInstance().getCurrentFragment();
        assertTrue(screen.getSimpleName() + " shown", screen.isInstance(current));
        return current;
    }
}
