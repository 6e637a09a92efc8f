/*
 * Thumbnail-only variant of ProgressViewHolder: createThumbHolder finds just the thumbnail and
 * duration views and passes null for the title, the more button and the last superclass argument.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvilio.kai.R;

public class ThumbViewHolder extends ProgressViewHolder {
    private AppCompatImageView thumbView;

    private ThumbViewHolder(View itemView, TextView titleView, AppCompatImageView thumbView, View more, TextView durationView) {
        super(itemView, titleView, thumbView, more, durationView, null);
        this.thumbView = thumbView;
    }

    public static ThumbViewHolder createThumbHolder(View view) {
        AppCompatImageView thumbView = view.findViewById(R.id.thumb);
        TextView durationView = view.findViewById(R.id.duration);
        return new ThumbViewHolder(view, null, thumbView, null, durationView);
    }


    /**
     * Returns the subclass's own reference, which is the same view object handed to the superclass
     * constructor.
     */
    @Override
    public AppCompatImageView getThumbView() {
        return thumbView;
    }
}
