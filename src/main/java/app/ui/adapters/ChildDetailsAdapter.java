/*
 * Lists child profiles as title-and-image rows and reports a tapped row's profile id to a
 * ChildSelectListener. The adapter keeps the caller's list itself, so changes the caller makes
 * appear only after the adapter is notified. A null list yields zero rows.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ProfileDetails;

import java.util.ArrayList;

import app.callbacks.TitleImageViewHolder;

public class ChildDetailsAdapter extends RecyclerView.Adapter {

    private ArrayList<ProfileDetails> profiles;
    private final ChildSelectListener listener;

    public ChildDetailsAdapter(ArrayList<ProfileDetails> profiles, ChildSelectListener listener){
        this.profiles = profiles;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return profiles != null ? profiles.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ProfileDetails item = profiles.get(position);
        TitleImageViewHolder viewHolder = (TitleImageViewHolder)holder;
        viewHolder.titleText.setText(item.getTitle());
        viewHolder.imgeView.setImageResource(item.getImgResId());

        // Each bind sets a new listener, so a recycled row reports the id of the item it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener was given.
                if(listener != null) listener.onChildClick(item.getId());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_child_details, parent, false);
        return new TitleImageViewHolder(view);
    }

    public interface ChildSelectListener {
        void onChildClick(int id);
    }

}
