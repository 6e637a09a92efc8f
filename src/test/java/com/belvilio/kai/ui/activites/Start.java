/*
 * Runs the app's two entry activities under Robolectric as JUnit test methods. Each one starts
 * after the backend rule is in place and after DashboardActivityTest's own setUp has run. The
 * launcher is started through DashboardActivityTest.launch and awaited until it holds a current
 * fragment, while the Unity activity is built straight through its lifecycle. Each then makes a
 * second await whose condition is always false, and prints the activity's fragments and every
 * shown, non-empty text in its window.
 */
package com.belvilio.kai.ui.activites;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilio.kai.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendRule;

/**
 * The start command (README.md): the app as its host runs it, under Robolectric, with the Application from the
 * manifest and the backend stand-in; prints what the first screen shows. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public BackendRule backend = new BackendRule();

    /** The host's part, as for the tests: it plays any media the app hands it. */
    @Before
    public void setUp() {
        // A fresh DashboardActivityTest instance lends its setUp, so both entries get the same
        // host media handling as the tests without a copy of it.
        new DashboardActivityTest().setUp();
    }

    /** The launcher, DashboardActivity, until its start sequence shows a screen. */
    @Test
    public void launcher() {
        DashboardActivity activity = DashboardActivityTest.launch();
        DashboardActivityTest.await(() -> activity.getCurrentFragment() != null);
        DashboardActivityTest.await(() -> false);
        print(activity);
    }

    /** The second entry, the Unity activity with its HUD. */
    @Test
    public void unity() {
        // setup() drives create, start, postCreate, resume and visible, so the window is attached
        // and laid out before it is printed.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        DashboardActivityTest.await(() -> false);
        print(activity);
    }

    /** Prints the screens shown and each shown text of the window. */
    private static void print(Activity activity) {
        // The cast means an activity that is not a FragmentActivity fails here with
        // ClassCastException.
        System.out.println("== " + activity.getClass().getSimpleName() + " shows "
                + ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so a hidden parent skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // getResourceEntryName throws for View.NO_ID, so views without an id print bare; a
            // TextView with id title and text Hi prints TextView#title: Hi.
            String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
            System.out.println(view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
