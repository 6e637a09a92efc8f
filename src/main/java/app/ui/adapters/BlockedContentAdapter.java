/*
 * Reuses SearchResultAdapter's behaviour for a list of blocked Content and changes only how rows
 * are created. View type 2 gets a blank padding row. Every other type inflates the blocked-item
 * layout, plays the entry animation on the parent, and sends touches on the thumbnail and "more"
 * views to this adapter before wrapping the view in a VideoViewHolder.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.List;

import app.callbacks.BlankViewHolder;
import app.callbacks.VideoViewHolder;

public class BlockedContentAdapter extends SearchResultAdapter{
    public BlockedContentAdapter(RecyclerView recyclerView, List<Content> items, RetryListener retryListener, Activity activity) {
        super(recyclerView, items, retryListener, activity);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder holder;
        if(viewType == 2){
            return BlankViewHolder.create(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_padding, parent, false));
        }else {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_blocked, parent, false);
            // Runs each time a content holder is created, not on each bind.
            playEntryAnimation(parent);
            view.findViewById(R.id.thumb).setOnTouchListener(this);
            view.findViewById(R.id.more).setOnTouchListener(this);
            holder = VideoViewHolder.createVideoHolder(view);
            return holder;
        }
    }
}
