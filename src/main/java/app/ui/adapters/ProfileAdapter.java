/*
 * Shows profiles in a BaseListAdapter list, marks the active one and reports taps to a
 * ProfileSelectListener. The constructor passes null items to the base class and takes its
 * services from the application's AppServices. Each bind compares the row's id with the active
 * profile's id from preferences, loads the avatar through the shared image loader and sets a new
 * tap listener on the row container.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.Profile;

import app.util.AppServices;

public class ProfileAdapter extends BaseListAdapter<Profile> {

    private final ProfileSelectListener listener;
    private AppServices diManager;

    public ProfileAdapter(Activity context, ProfileSelectListener profileSelectedListener) {
        super(context, null);
        listener = profileSelectedListener;
        diManager = CrazyTalkerApplication.getDIManager(context);
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, int position) {
        final Profile item = getItem(position);
        ProfileViewHolder viewHolder = (ProfileViewHolder)holder;
        viewHolder.nameView.setText(item.getName());
        // Needs an active profile in preferences while rows are bound. Ids are compared with
        // equals, so the marker follows the id, not object identity.
        if(diManager.getPreferences().getActiveProfile().getId().equals(item.getId())){
            viewHolder.activeView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.activeView.setVisibility(View.GONE);
        }
        diManager.getImageLoader().loadImage(item.getProfileIconUrl(), viewHolder.avatarView, 0);

        // The listener goes on the container found by id, not on itemView. Each bind replaces it,
        // so a recycled row selects the profile it now shows.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onProfileSelected(item);
            }
        });
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProfileViewHolder(parent, LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_child, parent, false));
    }

    public interface ProfileSelectListener {
        void onProfileSelected(Profile item);
    }

    private class ProfileViewHolder extends GroupViewHolder {

        /**
         * Looked up once per holder from list_item_child.
         */
        private TextView nameView, activeView;
        private View rootView;
        private AppCompatImageView avatarView;

        public ProfileViewHolder(ViewGroup parent, View view) {
            super(parent, view);
            nameView = view.findViewById(R.id.child_name);
            activeView = view.findViewById(R.id.active_profile_text);
            avatarView = view.findViewById(R.id.iv_child_avatar);
            rootView = view.findViewById(R.id.item_root_container);
        }
    }

}
