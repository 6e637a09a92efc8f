/*
 * Binds a row showing a title and a circular thumbnail. create looks up the views by id and the
 * constructor keeps them; the title is set through setTitle and the image view is returned by
 * getThumbView for callers to load.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CircleThumbViewHolder extends RecyclerView.ViewHolder {
    private CircleImageView thumbView;
    private TextView titleView;

    public CircleThumbViewHolder(View itemView, TextView titleView, CircleImageView thumbView, AppCompatImageView contentType) {
        super(itemView);
        this.titleView = titleView;
        this.thumbView = thumbView;
    }

    public static CircleThumbViewHolder create(View view) {
        TextView titleView = view.findViewById(R.id.title);
        CircleImageView thumbView = view.findViewById(com.belvilio.kai.R.id.thumb);
        AppCompatImageView contentType = view.findViewById(com.belvilio.kai.R.id.img_content_type);
        return new CircleThumbViewHolder(view, titleView, thumbView, contentType);
    }

    public CircleImageView getThumbView() {
        return thumbView;
    }

    /**
     * The title view comes from R.id.title, so the layout must contain that id or this call fails
     * on a null view.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
