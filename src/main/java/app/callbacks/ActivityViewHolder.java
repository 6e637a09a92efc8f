/*
 * Binds one activity row in a RecyclerView list. create looks up every child view once from the
 * inflated row and hands them to the private constructor, so later binds reuse the references
 * instead of searching the view tree again. Text content is pushed through the setters. The
 * thumbnail, content-type icon, block label and watch-duration view are handed out through
 * getters, so callers can load images, toggle visibility or attach listeners themselves.
 */
package app.callbacks;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

public class ActivityViewHolder extends RecyclerView.ViewHolder {
    private TextView activityTypeView;
    private TextView descriptionView;
    private AppCompatImageView thumbView;
    private final AppCompatImageView contentTypeImageView;
    private TextView titleView;
    private  AppCompatTextView watchDurationView;
    private AppCompatTextView blockView;

    private ActivityViewHolder(View itemView, TextView activityTypeView, TextView descriptionView, AppCompatImageView thumbView, AppCompatImageView contentType, TextView titleView, AppCompatTextView watchDurationView, AppCompatTextView blockView) {
        super(itemView);
        this.activityTypeView = activityTypeView;
        this.thumbView = thumbView;
        this.contentTypeImageView = contentType;
        this.descriptionView = descriptionView;
        this.titleView = titleView;
        this.watchDurationView = watchDurationView;
        this.blockView = blockView;
    }

    /**
     * Only way to build a holder. findViewById returns null when an id is missing from the row
     * layout, and the setters below use their view without a check, so the layout passed here must
     * contain every id behind the setters a caller invokes.
     */
    public static ActivityViewHolder create(View view) {
        TextView activityTypeView = view.findViewById(R.id.activity_type);
        AppCompatImageView thumbView = view.findViewById(R.id.thumb);
        AppCompatImageView contentType = view.findViewById(R.id.img_content_type);
        TextView descriptionView = view.findViewById(R.id.desc);
        TextView titleView = view.findViewById(R.id.title);
        AppCompatTextView watchDuration = view.findViewById(R.id.watchDuration);
        AppCompatTextView block = view.findViewById(R.id.block);
        return new ActivityViewHolder(view, activityTypeView, descriptionView, thumbView, contentType, titleView,watchDuration, block);
    }

    public void setActivityType(String activityType) {
        this.activityTypeView.setText(activityType);
    }

    public void setDescription(String desc) {
        this.descriptionView.setText(desc);
    }

    public void setTitle(Spanned title) {
        this.titleView.setText(title);
    }

    public AppCompatTextView getBlock() {
        return blockView;
    }

    public AppCompatImageView getContentTypeImage() {
        return contentTypeImageView;
    }

    public AppCompatImageView getThumb() {
        return thumbView;
    }

    /**
     * Sets text only; getWatchDuration exposes the same view for changes beyond text, such as
     * hiding it.
     */
    public void setWatchDuration(String duration) {
        watchDurationView.setText(duration);
    }

    public AppCompatTextView getWatchDuration() {
        return watchDurationView;
    }
}
