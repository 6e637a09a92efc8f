/*
 * Binds one profile to a row of the profile switcher through the placeholder-view annotations and,
 * on tap, announces it on the app's event bus instead of navigating directly.
 */
package app.callbacks;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.events.ProfileItem;
import app.image.ImageLoadListener;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

/**
 * Placeholder item for one child in the profile switcher: avatar and name; a tap posts the child's
 * ProfileItem, which makes it the active profile.
 */
@Layout(R.layout.list_item_profile_switcher)
public class ProfileSwitcherItem {

    private ImageLoadListener imageLoader;
    private Profile profile;

    @View(R.id.tv_profile_name)
    private TextView nameView;

    @View(R.id.iv_profile_img)
    private ImageView avatarView;

    public ProfileSwitcherItem(Context context, Profile profile) {
        this.profile = profile;
        // The context serves only to reach the image loader and is not kept.
        this.imageLoader = CrazyTalkerApplication.getDIManager(context).getImageLoader();
    }

    @Resolve
    private void onResolved() {
        nameView.setText(profile.getName());
        imageLoader.loadImage(profile.getProfileIconUrl(), avatarView, R.drawable.ic_icon_child_profile_avatar);
    }

    @Click(R.id.root_container)
    public void onProfileClicked() {
        // A new event is built on every tap, carrying this row's profile.
        ProfileItem item = new ProfileItem();
        item.setProfile(profile);
        // Subscribers receive the event on the UI thread; the row itself changes no state.
        BusProvider.getInstance().postToUIThread(item);
    }
}
