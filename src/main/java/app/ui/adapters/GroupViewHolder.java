/*
 * Base holder that keeps the parent group a row was created in; BaseListAdapter attaches its first
 * bounce animation to that group.
 */
package app.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup parent;

    public GroupViewHolder(ViewGroup parent, View itemView) {
        super(itemView);
        this.parent = parent;
    }
}
