/*
 * Lists profiles for switching. Each row shows a profile's name and its avatar, loaded through the
 * given ImageLoadListener, and tapping the row reports that profile to the ProfileSelectListener.
 * Binding casts the holder to ProfileViewHolder, which createContentViewHolder returns for every
 * view type.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;

import app.image.ImageLoadListener;

public class ProfileSwitcherAdapter extends BaseListAdapter<Profile> {

    /**
     * May be null, in which case taps do nothing.
     */
    private final ProfileSelectListener listener;
    private ImageLoadListener imageLoader;

    public ProfileSwitcherAdapter(Context context, ImageLoadListener imageLoader, ProfileSelectListener listener) {
        super(context, null);
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, int position) {
        Profile profile = getItem(position);
        ProfileViewHolder profileViewHolder = (ProfileViewHolder) holder;
        profileViewHolder.nameView.setText(profile.getName());
        // Runs on every bind, so a recycled row's avatar is reloaded for the profile now bound to
        // it.
        imageLoader.loadImage(profile.getProfileIconUrl(), profileViewHolder.avatarView,0);
        // The click listener is replaced on each bind so a recycled row reports its current
        // profile, not an earlier one.
        profileViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileSelected(profile);
                }
            }
        });
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProfileViewHolder(parent, LayoutInflater.from(getContext()).inflate(R.layout.list_item_profile_switcher, parent, false));
    }


    public interface ProfileSelectListener {
        void onProfileSelected(Profile profile);
    }

    /**
     * The three views are looked up once when the holder is created, so binding does not search
     * the view tree.
     */
    private class ProfileViewHolder extends GroupViewHolder {


        private AppCompatImageView avatarView;
        private AppCompatTextView nameView;
        private View rootView;

        public ProfileViewHolder(ViewGroup parent, View view) {
            super(parent, view);
            avatarView = view.findViewById(R.id.iv_profile_img);
            nameView = view.findViewById(R.id.tv_profile_name);
            rootView = view.findViewById(R.id.root_container);

        }
    }
}
