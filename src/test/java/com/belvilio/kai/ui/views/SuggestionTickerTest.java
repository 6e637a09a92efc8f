/*
 * Puts a SuggestionTicker into a plain Robolectric activity, feeds it three strings and runs the
 * main looper so they become tags. It then taps the second tag and checks that exactly that tag's
 * text reached the listener. stop sits in finally so it runs even when an assertion fails.
 */
package com.belvilio.kai.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.belvilio.kai.R;
import com.belvilio.kai.ui.views.tagview.SimpleTagView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.tagview.Tag;

/** Suggestions shown in the ticker are tags; tapping one hands its text to the ticker's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestionTickerTest {

    @Test
    public void tappedSuggestionIsHandedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the ticker is created, so the ticker's context already carries
        // the app theme.
        activity.setTheme(R.style.AppTheme);
        SuggestionTicker ticker = new SuggestionTicker(activity, null);
        activity.setContentView(ticker);
        List<String> picked = new ArrayList<>();
        // Every text the listener gets is collected, so the single-element comparison below also
        // proves it was called only once.
        ticker.setSuggestionClickListener(picked::add);

        ticker.showSuggestions(new String[]{"Moon", "Tigers", "Batman"});
        try {
            // Runs everything queued on the main looper, so work that showSuggestions posted is
            // done before the tags are read.
            shadowOf(Looper.getMainLooper()).idle();

            SimpleTagView tags = ticker.findViewById(R.id.suggestion_item);
            assertEquals(3, tags.getTags().size());
            Tag tag = tags.getTags().get(1);
            // Pairs tag index 1 with child view 1, which holds only while the tag view adds one
            // child per tag in list order.
            tags.getChildAt(1).performClick();

            // Compares with the tag's own text rather than a literal, so the check holds whatever
            // text the ticker gives the tag.
            assertEquals(Collections.singletonList(tag.text), picked);
            // Each tag keeps its map key and can't be closed.
            assertEquals(tag.text, tag.getData());
            assertFalse(tag.closable);
        } finally {
            // Stops the ticker's timer thread.
            ticker.stop();
        }
    }
}
