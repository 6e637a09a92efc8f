/*
 * Builds a real activity with the app theme and puts a PlaceHolderView in it. It adds one
 * AvatarChooserItem built from an empty ProfileIconsList, then idles the main looper so the item
 * is laid out and bound before its ImageView is checked for a drawable.
 */
package app.callbacks;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ProfileIconsList;
import com.mindorks.placeholderview.PlaceHolderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An avatar in the picker's list is shown in its own layout, with its picture's placeholder while it loads. */
@RunWith(RobolectricTestRunner.class)
public class AvatarChooserItemTest {

    @Test
    public void avatarShowsItsPlaceholderWhileLoading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        PlaceHolderView list = new PlaceHolderView(activity);
        activity.setContentView(list);

        list.addView(new AvatarChooserItem(activity, new ProfileIconsList()));
        // Adding the item is not enough on its own; idling the main looper lets the queued layout
        // and binding run.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView avatar = list.getChildAt(0).findViewById(R.id.iv_avatar);
        // The icon list is empty, so whatever drawable is present is the one set while loading.
        assertNotNull(avatar.getDrawable());
    }
}
