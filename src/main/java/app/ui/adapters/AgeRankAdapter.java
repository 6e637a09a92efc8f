/*
 * Shows age lookups as selectable rows, with a tick on the chosen one and a fixed icon for two
 * ids. Each row view gets a debounced click listener that calls this adapter's onClick. onClick
 * records the clicked lookup's id as selectedId, hands the row to the rank listener, then rebinds
 * every row so bindItem moves the tick. setSelectedId drives the same rebinding from outside.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.lookups.BaseLookup;

import java.util.List;

import app.callbacks.ItemViewHolder;
import app.ui.DebouncedClickListener;

public class AgeRankAdapter extends PagingAdapter<BaseLookup> implements View.OnClickListener {

    /**
     * Ids that get a fixed icon; other ids show no icon.
     */
    private int youtubeId = 0;
    private int belvilioId = 1;

    public interface OnRankClickListener {
        void onRankSelected(View view, int position, ItemViewHolder holder);
    }

    /**
     * Id of the ticked lookup; bindItem compares each row's id against it.
     */
    private long selectedId = 0;
    private OnRankClickListener listener;
    /**
     * While true, onClick drops every click before doing anything else.
     */
    private boolean locked = false;
    private Activity activity;
    private int itemWidth;
    private int itemHeight;

    public AgeRankAdapter(RecyclerView recyclerView, List<BaseLookup> items, RetryListener retryListener,
                          Activity a) {
        super(recyclerView, items, retryListener);
        this.activity = a;
        itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.age_item_image_width);
        itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.age_item_image_height);
    }

    public void setOnRankClickListener(OnRankClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds all rows so the tick follows the new id; if no lookup has that id, no row is ticked.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        //ignore clicks while locked
        if (locked) {
            return;
        }

        int pos = getPosition(v);

        // Rows of view type 2 are not bound in bindItem and cannot be selected.
        if (getItemViewType(pos) == 2) {
            return;
        }

        if (listener != null) {
            // Selection is recorded only when a listener is set; without one a click changes
            // nothing. selectedId is stored before the callback, so any rebinding it causes
            // already ticks the new row.
            selectedId = getItems().get(pos).getId();
            ItemViewHolder holder =
                    (ItemViewHolder) v.getTag(R.id.view_holder_tag);
            listener.onRankSelected(v, pos, holder);
            //refresh the rankings
            notifyDataSetChanged();
            locked = false;
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            return;
        }
        BaseLookup age = getItem(position);
        ItemViewHolder ItemViewHolder = (ItemViewHolder) holder;
        ItemViewHolder.setTitle(age.getName());
        if (age.getId().equals(selectedId)) {
            ItemViewHolder.showTick();
        } else {
            ItemViewHolder.hideTick();
        }
        // Ids are compared as int values: id 0 gets icon_youtube and id 1 gets icon_belvilio. The
        // final branch clears the image because a recycled row may still show an icon from an
        // earlier lookup.
        if (age.getId().intValue() == youtubeId) {
            //set youtube icon
            ItemViewHolder.getThumbView().setImageResource(R.drawable.icon_youtube);
        } else if (age.getId().intValue() == belvilioId) {
            ItemViewHolder.getThumbView().setImageResource(R.drawable.icon_belvilio);
        } else {
            ItemViewHolder.getThumbView().setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_age_rank, parent, false);
        // Every row routes its clicks through DebouncedClickListener into this adapter's onClick,
        // so one handler serves all rows.
        v.setOnClickListener(new DebouncedClickListener(this));
        return ItemViewHolder.create(v);
    }
}
