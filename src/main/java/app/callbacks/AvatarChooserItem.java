/*
 * Shows one profile icon in a PlaceholderView list row and reports taps on it. The constructor
 * gets the shared image loader from the DI manager. At bind time the @Resolve hook loads the
 * icon's URL into the view that @View injects. The @Click hook passes the icon to whichever
 * AvatarListener was set, and does nothing if none was set.
 */
package app.callbacks;

import android.content.Context;
import android.widget.ImageView;

import app.image.ImageLoadListener;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ProfileIconsList;
import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

@Layout(R.layout.list_item_avatar_chooser)
public class AvatarChooserItem {

    private ImageLoadListener imageLoader;
    private Context context;
    private ProfileIconsList icon;

    @View(R.id.iv_avatar)
    private ImageView avatarView;
    /**
     * Stays null until setListener runs, so clicks that arrive before then are dropped by the null
     * check.
     */
    private AvatarListener listener = null;

    public AvatarChooserItem(Context context, ProfileIconsList icon) {
        this.context = context;
        this.icon = icon;
        this.imageLoader = CrazyTalkerApplication.getDIManager(context).getImageLoader();
    }

    /**
     * Runs at bind time; the drawable is shown as a placeholder or fallback.
     */
    @Resolve
    private void onResolved() {
        imageLoader.loadImage(
                icon.getImageUrl(),
                avatarView,
                R.drawable.ic_icon_child_profile_avatar);
    }

    @Click(R.id.rl_avatar_container)
    public void onProfileImageClicked() {
        if (listener != null) {
            listener.onAvatarChosen(icon);
        }
    }

    public void setListener(AvatarListener listener) {
        this.listener = listener;
    }

    public interface AvatarListener {
        void onAvatarChosen(ProfileIconsList icon);
    }
}
