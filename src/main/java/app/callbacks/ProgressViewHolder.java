/*
 * Holds a media list row whose parts may or may not exist: title, thumbnail, overflow view,
 * duration, watch-progress bar, content-type icon and a moderated label. The six-argument
 * constructor leaves the content-type icon and the moderated label null, and VideoViewHolder
 * passes null for the bar. For that reason every show, hide and set method checks its view for
 * null and does nothing when the view is absent. create fills all seven views by id through the
 * eight-argument constructor.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private AppCompatImageView thumbView;
    private View moreView;
    private TextView durationText;
    private RoundCornerProgressBar progressBar;
    private AppCompatImageView contentTypeView;
    private TextView moderatedText;

    /**
     * Leaves contentTypeView and moderatedText null, so showModerated and hideModerated do nothing
     * and getContentTypeView returns null for holders built this way.
     */
    public ProgressViewHolder(View itemView, TextView titleView, AppCompatImageView thumbView, View moreView,
                              TextView durationText, RoundCornerProgressBar progressBar) {
        super(itemView);
        this.titleView = titleView;
        this.thumbView = thumbView;
        this.moreView = moreView;
        this.durationText = durationText;
        this.progressBar = progressBar;
    }

    /**
     * The Important-suffixed parameters fill the same duration and progress fields as the shorter
     * constructor. This is the constructor that create and VideoViewHolder use.
     */
    public ProgressViewHolder(View itemView, TextView titleView, AppCompatImageView thumbView, View moreView,
                              TextView durationTextImportant, RoundCornerProgressBar progressBarImportant, AppCompatImageView contentTypeView,
                              TextView moderatedText) {
        super(itemView);
        this.titleView = titleView;
        this.thumbView = thumbView;
        this.moreView = moreView;
        this.durationText = durationTextImportant;
        this.progressBar = progressBarImportant;
        this.contentTypeView = contentTypeView;
        this.moderatedText = moderatedText;
    }

    /**
     * An id that is absent from the inflated layout gives a null field, which the null-checked
     * setters then skip.
     */
    public static ProgressViewHolder create(View itemView) {
        TextView titleView = itemView.findViewById(R.id.title);
        AppCompatImageView thumbView = itemView.findViewById(com.belvilio.kai.R.id.thumb);
        AppCompatImageView moreView = itemView.findViewById(com.belvilio.kai.R.id.more);
        TextView durationTextImportant = itemView.findViewById(com.belvilio.kai.R.id.duration);
        RoundCornerProgressBar progressBarImportant = itemView.findViewById(com.belvilio.kai.R.id.pb_percent_watched);
        AppCompatImageView contentTypeView = itemView.findViewById(com.belvilio.kai.R.id.img_content_type);
        TextView moderatedText =  itemView.findViewById(com.belvilio.kai.R.id.moderated_content);
        return new ProgressViewHolder(itemView, titleView, thumbView, moreView, durationTextImportant, progressBarImportant, contentTypeView, moderatedText);
    }

    public View getMoreView() {
        return moreView;
    }

    public AppCompatImageView getContentTypeView() {
        return contentTypeView;
    }

    public AppCompatImageView getThumbView() {
        return thumbView;
    }

    /**
     * GONE removes the duration's space from the layout, and showDuration brings it back.
     */
    public void hideDuration() {
        if (this.durationText != null)
            this.durationText.setVisibility(View.GONE);
    }

    public void hideModerated() {
        if (moderatedText != null) {
            moderatedText.setVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        if (this.progressBar != null)
            this.progressBar.setVisibility(View.GONE);
    }

    public void setDuration(String duration) {
         if (durationText != null)
            this.durationText.setText(duration);
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * The value reaches the bar unchanged, with no clamping or scaling here. On a holder without a
     * bar the call does nothing.
     */
    public void setProgress(int percentWatched) {
        if (progressBar != null)
            this.progressBar.setProgress(percentWatched);
    }

    public void showDuration() {
        if (durationText != null)
            this.durationText.setVisibility(View.VISIBLE);
    }

    public void showModerated() {
        if (moderatedText != null) {
            moderatedText.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        if (this.progressBar != null)
            this.progressBar.setVisibility(View.VISIBLE);
    }
}
