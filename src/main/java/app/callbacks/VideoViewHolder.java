/*
 * Adapts the progress row to video items, which have no progress bar. createVideoHolder looks up
 * the views, and the constructor passes null for the bar, so the inherited progress methods do
 * nothing. The class keeps its own copies of the title, thumbnail and overflow views and overrides
 * getMoreView, getThumbView and setTitle to use them.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvilio.kai.R;

public class VideoViewHolder extends ProgressViewHolder {

  private TextView titleView;
    private AppCompatImageView thumbView;
    private View moreView;

    private VideoViewHolder(View itemView, TextView titleView, AppCompatImageView thumbView, View moreView, AppCompatImageView contentTypeView,
                            TextView durationText, TextView moderatedText) {
        super(itemView, titleView, thumbView, moreView, durationText, null, contentTypeView, moderatedText);

        this.titleView = titleView;
        this.thumbView = thumbView;
        this.moreView = moreView;
    }

    public static VideoViewHolder createVideoHolder(View itemView) {
        TextView titleView = itemView.findViewById(R.id.title);
        AppCompatImageView thumbView = itemView.findViewById(com.belvilio.kai.R.id.thumb);
        View moreView = itemView.findViewById(com.belvilio.kai.R.id.more);
        AppCompatImageView contenTypeView = itemView.findViewById(com.belvilio.kai.R.id.img_content_type);
        TextView durationText = itemView.findViewById(com.belvilio.kai.R.id.duration);
        TextView moderatedText =  itemView.findViewById(com.belvilio.kai.R.id.moderated_content);

        return new VideoViewHolder(itemView, titleView, thumbView, moreView,contenTypeView,durationText,moderatedText);

    }

    @Override
    public View getMoreView() {
        return moreView;
    }

    @Override
    public AppCompatImageView getThumbView() {
        return thumbView;
    }

    /**
     * Unlike the parent's version, this has no null check, so the layout given to
     * createVideoHolder needs a view with the title id or this call throws.
     */
    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
