/*
 * Group-level holder that looks up a container for child rows and an edit-button area from the
 * item view once; the getters hand both out so the binding code can fill the container and wire
 * the edit area.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilio.kai.R;

import app.ui.adapters.GroupViewHolder;

public class ChildListViewHolder extends GroupViewHolder {
    private LinearLayout childListContainer;
    private View editButtonContainer;

    public ChildListViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
        editButtonContainer = itemView.findViewById(R.id.edit_btn_container);
        childListContainer = itemView.findViewById(R.id.child_list_container);
    }

    public LinearLayout getChildListContainer() {
        return childListContainer;
    }
    public View getEditButtonContainer() {
        return editButtonContainer;
    }
}
