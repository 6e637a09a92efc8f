/*
 * Shows a list of profile icons for the user to pick one, with one image per row. The base list
 * adapter supplies the items and click handling. This subclass inflates the avatar row, keeps its
 * image view in a holder and, on bind, hands the item's image URL to the injected loader.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ProfileIconsList;

import app.image.ImageLoadListener;

public class AvatarChooserAdapter extends BaseListAdapter<ProfileIconsList> {

    private final ImageLoadListener imageLoader;


    public AvatarChooserAdapter(Context context, ImageLoadListener loader, OnItemClickListener listener) {
        super(context, listener);
        imageLoader = loader;
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, int pos) {
        ProfileIconsList avatar = getItem(pos);
        AvatarHolder avatarHolder = (AvatarHolder) holder;
        // Passes 0 as the third argument, where the other adapters in this package pass a
        // placeholder drawable id.
        imageLoader.loadImage(avatar.getImageUrl(), avatarHolder.avatarView, 0);
    }


    @NonNull
    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int pos) {
        Context context = getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_avatar_chooser, parent, false);

        return new AvatarHolder(parent,v);
    }

    private class AvatarHolder extends GroupViewHolder {

        /**
         * Looked up once when the holder is built, so binds reuse it without calling findViewById
         * again.
         */
        ImageView avatarView;

        AvatarHolder(ViewGroup parent, View view) {
            super(parent, view);
            avatarView = view.findViewById(R.id.iv_avatar);
        }
    }

}
