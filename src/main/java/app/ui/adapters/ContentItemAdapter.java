/*
 * Binds content items into rows showing a thumbnail, title, moderation label, type icon and, for
 * videos, a duration. bindContentView first resets the per-row views, since holders are recycled.
 * It then picks the thumbnail and icon by content kind. Articles from certain sources get a random
 * gradient. Videos, games, conversations and everything else load the first image URL with a
 * placeholder. Row taps go to contentListener's onContentSelected, and the more button goes to its
 * onContentClicked.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import app.image.ContentClickListener;
import app.util.FormatUtils;

/**
 * Full content rows with a thumbnail, type icon, duration and a more button; the base listener is
 * null and contentListener handles clicks.
 */
public class ContentItemAdapter extends BaseContentAdapter {

    private final ContentClickListener contentListener;

    public ContentItemAdapter(Activity activity, final ContentClickListener listener) {
        super(activity, null);
        this.contentListener = listener;
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, final int position) {
        final ContentViewHolder viewHolder = (ContentViewHolder) holder;
        final Content content = getItem(position);
        // Null when there are no image URLs; only the first URL is used.
        String url = null;
        if (content.getImageUrls() != null && content.getImageUrls().size() > 0) {
            url = content.getImageUrls().get(0);
        }

        viewHolder.title.setText(content.getTitle());

        // The label shows when the content is flagged safe or when its extra info reports it as
        // not verified.
        if (content.isSafe() || (content.getExtraInfo() != null && content.getExtraInfo().isNotVerified())) {
            viewHolder.moderatedLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moderatedLabel.setVisibility(View.GONE);
        }

        // Reset on every bind so values from a recycled row do not carry over; bonusMultiplier is
        // hidden and is not shown again here.
        viewHolder.moreButton.setVisibility(View.VISIBLE);
        viewHolder.duration.setVisibility(View.INVISIBLE);
        viewHolder.bonusMultiplier.setVisibility(View.INVISIBLE);

        // Only articles whose source is wiki, wolfram or spoken_result take this branch; other
        // articles reach the last branch and load their image URL.
        if (content.isArticle() &&
                (content.getSource().equals("wiki") ||
                        content.getSource().equals("wolfram") || content.getSource().equals("spoken_result"))) {
            // A new gradient is drawn on each bind, so the same row may change colour when it is
            // rebound.
            imageLoader.setImageResource(gradientIds[random.nextInt(gradientIds.length)], viewHolder.thumb);
            viewHolder.contentTypeIcon.setImageResource(getIconId(textIcon));

        } else if (content.isVideo()) {
            imageLoader.loadImage(url, viewHolder.thumb, R.drawable.ic_video_placeholder);
            // A missing or non-positive duration is formatted from -1; either way, every video
            // shows the duration view.
            if (content.getTotalDuration() != null && content.getTotalDuration() > 0) {
                viewHolder.duration.setText(FormatUtils.formatDuration(content.getTotalDuration()));
                viewHolder.duration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.duration.setText(FormatUtils.formatDuration(-1));
                viewHolder.duration.setVisibility(View.VISIBLE);
            }
            // Resource 0 clears the type icon.
            viewHolder.contentTypeIcon.setImageResource(0);
        } else if (content.isGame()) {
            imageLoader.loadImage(url, viewHolder.thumb, R.drawable.ic_video_placeholder);
            viewHolder.contentTypeIcon.setImageResource(getIconId(joypadIcon));
        } else if (content.isConvo()) {
            imageLoader.loadImage(url, viewHolder.thumb, R.drawable.ic_video_placeholder);
            viewHolder.contentTypeIcon.setImageResource(getIconId(convoIcon));
        } else {
            imageLoader.loadImage(url, viewHolder.thumb, R.drawable.ic_video_placeholder);
            viewHolder.contentTypeIcon.setImageResource(0);
        }

        if (contentListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners capture the content and position from this bind.
                    contentListener.onContentSelected(content, position);
                }
            });
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more button itself is passed as the view the click came from.
                    contentListener.onContentClicked(viewHolder.moreButton, content, position);
                }
            });
        }
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the list_item_blocked layout.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_blocked, parent, false);
        return new ContentViewHolder(parent, itemView);
    }

    private class ContentViewHolder extends GroupViewHolder {

        private AppCompatImageView thumb;
        private TextView title;
        private AppCompatTextView bonusMultiplier;
        private AppCompatImageView contentTypeIcon;
        private TextView duration;
        private TextView moderatedLabel;
        private Button moreButton;

        public ContentViewHolder(ViewGroup parent, View itemView) {
            super(parent, itemView);

            thumb = itemView.findViewById(R.id.thumb);
            duration = itemView.findViewById(R.id.duration);
            title = itemView.findViewById(R.id.title);
            moderatedLabel = itemView.findViewById(R.id.moderated_content);
            moreButton = itemView.findViewById(R.id.more);
            contentTypeIcon = itemView.findViewById(R.id.img_content_type);
            bonusMultiplier = itemView.findViewById(R.id.bonus_multiplier);
        }
    }
}
