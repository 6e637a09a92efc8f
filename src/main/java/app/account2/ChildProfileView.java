/*
 * Binds one child profile to a list row through the placeholder-view annotations: the fields are
 * injected from the layout, onResolved fills them, and the click handler navigates.
 */
package app.account2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.NavigationWrapper;
import app.image.ImageLoadListener;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

/**
 * Placeholder item for one child in the profile list: avatar and name; a tap opens that child's
 * profile screen.
 */
@Layout(R.layout.list_item_child)
public class ChildProfileView {

    private ImageLoadListener imageLoader;
    private Profile profile;

    @View(R.id.child_name)
    private TextView nameView;

    @View(R.id.iv_child_avatar)
    private ImageView avatarView;

    public ChildProfileView(Context context, Profile profile) {
        this.profile = profile;
        // The loader comes from the app's dependency manager; the context is used only for this
        // lookup and is not kept.
        this.imageLoader = CrazyTalkerApplication.getDIManager(context).getImageLoader();
    }

    @Resolve
    private void onResolved() {
        nameView.setText(profile.getName());
        // The child-avatar drawable is passed to the loader as the fallback image.
        imageLoader.loadImage(profile.getProfileIconUrl(), avatarView, R.drawable.ic_icon_child_profile_avatar);
    }

    @Click(R.id.item_root_container)
    public void onProfileClicked() {
        // Navigates with the same Profile object this row was built with.
        NavigationWrapper.getInstance().showChildProfile(profile);
    }
}
