/*
 * Holds a row view with no bound children, for list positions that only need the inflated layout
 * shown.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BlankViewHolder extends RecyclerView.ViewHolder {

    private BlankViewHolder(View itemView) {
        super(itemView);
    }

    public static BlankViewHolder create(View view) {
       return new BlankViewHolder(view);
    }
}
