/*
 * Shows contents as circular thumbnails with a title, built on SearchResultAdapter. Padding rows
 * use view type 2. Every other row gets a thumbnail whose touch events go to this adapter. Binding
 * loads the first image URL with Glide.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.List;

import app.callbacks.BlankViewHolder;
import app.callbacks.CircleThumbViewHolder;

public class ContentThumbAdapter extends SearchResultAdapter {

    private Activity activity;

    public ContentThumbAdapter(RecyclerView rv, List<Content> contents, RetryListener retryListener, Activity activity) {
        super(rv, contents, retryListener, activity);
        this.activity = activity;
    }

    @Override
    public View getRowView(View clickedView) {
        //the clicked view sits inside the row, so return its parent
        return (View) clickedView.getParent();
    }

    @Override
    public View getThumbRowView(View clickedView) {
        // The thumbnail's parent is returned here too.
        return (View) clickedView.getParent();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        final Content content = getItem(position);
        CircleThumbViewHolder viewHolder = (CircleThumbViewHolder) holder;
        viewHolder.setTitle(content.getTitle());
        // Without an image URL nothing is loaded; the error drawable appears only when a load
        // fails.
        if (content.getImageUrls() != null && content.getImageUrls().size() > 0) {
            Glide.with(activity)
                    .load(content.getImageUrls().get(0))
                    .error(R.drawable.all_circle_image_bg)
                    .into(viewHolder.getThumbView());
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return BlankViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_padding, parent, false));
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_safe_channels, parent, false);
            // Runs the entry animation on the parent each time a thumbnail holder is created.
            playEntryAnimation(parent);
            // Only the thumbnail, not the whole row, sends its touches to this adapter.
            v.findViewById(R.id.thumb).setOnTouchListener(this);
            return CircleThumbViewHolder.create(v);
        }
    }
}
