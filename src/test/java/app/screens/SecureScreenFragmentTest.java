package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.ui.activites.DashboardActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.util.function.BooleanSupplier;

import app.ui2.ParentMenuFragment;
import app.ui2.PasswordPromptFragment;
import backend.BackendRule;

/** A secure screen asks for the parent's password before it lets the parent in. */
@RunWith(RobolectricTestRunner.class)
public class SecureScreenFragmentTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        NAuth.getInstance().init(RuntimeEnvironment.getApplication());
        backend.signIn();
        // The host plays any sound the app hands it; the profile is the one the start sequence would have stored.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Profile child = new Profile();
        child.setId(1L);
        child.setName("Kid");
        child.setCountryId(3L);
        child.setAgeRangeId(1L);
        CrazyTalkerApplication.getDIManager(activity).getPreferences().saveActiveProfile(child);
        activity.showParentMenuFragment();
        await(() -> activity.getCurrentFragment() instanceof PasswordPromptFragment);
    }

    /** The app's one AppServices reaches the activity and its screens alike. */
    @Test
    public void activityAndScreensShareTheAppServices() {
        BaseFragment prompt = (BaseFragment) activity.getCurrentFragment();
        assertSame(CrazyTalkerApplication.getDIManager(RuntimeEnvironment.getApplication()), prompt.diManager);
        assertSame(prompt.diManager, CrazyTalkerApplication.getDIManager(activity));
    }

    /** The right password opens the session and shows the secure screen that asked for it. */
    @Test
    public void rightPasswordOpensTheScreen() {
        ParentMenuFragment menu = enterPassword();
        assertTrue(menu.diManager.session().isActive());
        assertTrue(menu.isAwaitingSession());
    }

    /** With clearSessionOnHide set, the next secure screen the parent opens asks for the password again. */
    @Test
    public void clearSessionOnHideAsksAgainOnTheNextScreen() {
        View account = enterPassword().requireView().findViewById(R.id.parent_account);
        AppConfig.clearSessionOnHide = true;
        try {
            assertTrue(account.isShown());
            account.performClick();
            await(() -> !(activity.getCurrentFragment() instanceof ParentMenuFragment));
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.getCurrentFragment() instanceof PasswordPromptFragment);
        } finally {
            AppConfig.clearSessionOnHide = false;
        }
    }

    /** Leaving the prompt keeps the session closed and sends the parent back as denied. */
    @Test
    public void cancelledPromptDeniesAccess() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        BaseFragment current = (BaseFragment) activity.getCurrentFragment();
        assertFalse(current.diManager.session().isActive());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra.access.denied", false));
    }

    /** Enters the parent's password on the prompt and returns the parent menu it opens. */
    private ParentMenuFragment enterPassword() {
        Fragment prompt = activity.getCurrentFragment();
        ((EditText) prompt.requireView().findViewById(R.id.text_password)).setText("secret1");
        prompt.requireView().findViewById(R.id.btn_login).performClick();
        await(() -> activity.getCurrentFragment() instanceof ParentMenuFragment);
        return (ParentMenuFragment) activity.getCurrentFragment();
    }

    /** Runs the main looper until the condition holds; requests answer on worker threads. */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
