/*
 * Base RecyclerView adapter over a plain list of items, where a null entry stands for a progress
 * row. getItemViewType maps nulls to a reserved type and everything else to getCustomViewType.
 * onCreateViewHolder builds a progress holder for the reserved type and defers the rest to
 * createContentViewHolder. onBindViewHolder skips nulls, installs the row click listener and then
 * calls bindContentView. The list mutators change the items only, so callers must call the
 * matching notify method afterwards.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<GroupViewHolder> {

    private final Context context;
    private final OnItemClickListener listener;
    private boolean animated;
    /**
     * getItems hands out this live list, so changes made through it also need a notify call.
     */
    private List<T> items = new ArrayList<>();
    // view type used for null items, which are shown as progress rows
    private int nullItemType = 63215478;

    /**
     * Read only when a progress holder is created, so setProgressLayout affects only holders made
     * after the call.
     */
    private int progressLayout = R.layout.default_list_progress;

    public BaseListAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void insert(int pos, T content) {
        items.add(pos, content);
    }

    public void add(T content) {
        items.add(content);
    }

    public void addAll(List<T> values) {
        items.addAll(values);
    }

    protected abstract void bindContentView(@NonNull GroupViewHolder holder, final int position);

    protected abstract GroupViewHolder createContentViewHolder(@NonNull ViewGroup group, int viewType);

    /**
     * The default gives every non-null item type 0; subclasses with several layouts override this
     * and switch on viewType in createContentViewHolder.
     */
    protected int getCustomViewType(int position) {
        return 0;
    }

    public List<T> getItems() {
        return items;
    }

    public View createProgressView(Context context) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied.
        return LayoutInflater.from(context).inflate(progressLayout, null);
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // getItem throws for a position outside the list, as List.get does.
        T item = getItem(position);
        if (item == null) {
            return nullItemType;
        } else {
            return getCustomViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull GroupViewHolder holder, final int position) {
        T value = getItem(position);
        if (value == null) {
            // Progress rows get no click listener and no content binding.
            return;
        }
        // The listener is set on every bind because holders are recycled; the position is read
        // from the holder at click time.
        final GroupViewHolder clickedHolder = holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = clickedHolder.getAdapterPosition();
                if (listener != null && current != RecyclerView.NO_POSITION) {
                    listener.onItemClick(current);
                }
            }
        });

        bindContentView(holder, position);
    }

    @NonNull
    @Override
    public final GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GroupViewHolder holder;
        if (viewType == nullItemType) {
            holder = new ProgressViewHolder(parent, createProgressView(context));
        } else {
            holder = createContentViewHolder(parent, viewType);
            // only the first content holder starts the bounce animation
            if (!animated) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
                animation.setInterpolator(new OvershootInterpolator());
                // The animation goes on holder.parent, the group passed to onCreateViewHolder, not
                // on the row view itself.
                holder.parent.setAnimation(animation);
                // The flag stays set for the adapter's lifetime, so later content holders,
                // including those created after clear, are not animated.
                animated = true;
            }
        }
        return holder;
    }

    public void removeAt(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    public void setProgressLayout(int progressLayout) {
        this.progressLayout = progressLayout;
    }

    /**
     * Holds only the inflated progress view; onBindViewHolder returns before touching it.
     */
    private class ProgressViewHolder extends GroupViewHolder {

        public ProgressViewHolder(ViewGroup parent, View itemView) {
            super(parent, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
