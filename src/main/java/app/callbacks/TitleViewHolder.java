/*
 * ProgressViewHolder variant for rows with a title, thumbnail, overflow button, content-type icon,
 * duration and moderated label, plus a reason line that this class binds itself. createTitleHolder
 * looks up all seven child views and passes six of them to the superclass.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvilio.kai.R;

public class TitleViewHolder extends ProgressViewHolder {
    private TextView reasonView;

    /**
     * The superclass receives null in its sixth position; the reason view is kept here because
     * only setReason uses it.
     */
    private TitleViewHolder(View itemView, TextView titleView, AppCompatImageView thumbView, AppCompatImageView contentType, AppCompatImageView more, TextView reason, TextView durationView, TextView moderated) {
        super(itemView, titleView, thumbView, more, durationView, null, contentType, moderated);
        this.reasonView = reason;
    }

    public static TitleViewHolder createTitleHolder(View view) {
        TextView titleView = view.findViewById(R.id.title);
        AppCompatImageView thumbView = view.findViewById(com.belvilio.kai.R.id.thumb);
        AppCompatImageView more = view.findViewById(com.belvilio.kai.R.id.more);
        AppCompatImageView contentType = view.findViewById(com.belvilio.kai.R.id.img_content_type);
        TextView reason = view.findViewById(com.belvilio.kai.R.id.reason);
        TextView durationView = view.findViewById(com.belvilio.kai.R.id.duration);
        TextView moderated = view.findViewById(com.belvilio.kai.R.id.moderated_content);
        return new TitleViewHolder(view, titleView, thumbView, contentType, more, reason, durationView, moderated);
    }


    /**
     * Needs R.id.reason in the layout; otherwise reasonView is null and this call throws.
     */
    public void setReason(String reason) {
        reasonView.setText(reason);
    }
}
