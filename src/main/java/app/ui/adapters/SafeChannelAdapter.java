/*
 * Lists safe channels as a round thumbnail and a title on BaseContentAdapter. Thumbnails load only
 * for items marked as safe channels, using the first image URL with a colour placeholder. A row
 * tap reports the content and position to selectionListener when one is set.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import de.hdodenhof.circleimageview.CircleImageView;

public class SafeChannelAdapter extends BaseContentAdapter {

    public SafeChannelAdapter(Activity activity) {
        super(activity, null);
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, final int position) {
        SafeChannelViewHolder safeChannelViewHolder = (SafeChannelViewHolder) holder;
        final Content content = getItem(position);
        // Null when the content has no image URLs.
        String url = null;
        if (content.getImageUrls() != null && content.getImageUrls().size() > 0) {
            url = content.getImageUrls().get(0);
        }
        safeChannelViewHolder.title.setText(content.getTitle());
        // Contents not marked as safe channels get only their title bound.
        if (content.isSafeChannel()) {
            imageLoader.loadImage(url, safeChannelViewHolder.thumb, R.color.video_caption_background);
        }

        if (selectionListener != null) {
            // The listener captures the content and position from this bind.
            safeChannelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onContentSelected(content, position);
                }
            });
        }
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_safe_channels, parent, false);
        return new SafeChannelViewHolder(parent, itemView);
    }

    /**
     * Caches the thumbnail and title views of the row.
     */
    private class SafeChannelViewHolder extends GroupViewHolder {

        private CircleImageView thumb;
        private TextView title;

        public SafeChannelViewHolder(ViewGroup parent, View itemView) {
            super(parent, itemView);

            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
        }
    }
}
