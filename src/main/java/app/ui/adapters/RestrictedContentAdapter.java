/*
 * Extends the search result list for content that was filtered out, adding the filter reasons to
 * each title row. Binding first runs the search adapter's bind and then overwrites the reason
 * text. Creation returns either a padding row or a restricted row. A restricted row gets this
 * adapter as the touch listener on its thumbnail and its more button. getRowView and
 * getThumbRowView walk up from a touched view to the row and to the thumbnail container, so they
 * depend on how the restricted row layout is nested.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.HashMap;
import java.util.List;

import app.callbacks.BlankViewHolder;
import app.callbacks.TitleViewHolder;
import app.resources.ResourceLookup;

public class RestrictedContentAdapter extends SearchResultAdapter {

    /**
     * The same code-to-label table as the content adapter's, built once from ResourceLookup when
     * the class loads.
     */
    private static HashMap<String, String> reasonLabels;
    static {
        reasonLabels = new HashMap<>();
        reasonLabels.put("RATING-LOW", ResourceLookup.getInstance().getString(R.string.reason_rating_low));
        reasonLabels.put("RATING-MEDIUM", ResourceLookup.getInstance().getString(R.string.reason_rating_medium));
        reasonLabels.put("BLOCKED", ResourceLookup.getInstance().getString(R.string.reason_blocked));
        reasonLabels.put("RACY-HIGH", ResourceLookup.getInstance().getString(R.string.reason_racy_high));
        reasonLabels.put("RACY-LOW", ResourceLookup.getInstance().getString(R.string.reason_racy_low));
        reasonLabels.put("ADULT-HIGH", ResourceLookup.getInstance().getString(R.string.reason_adult_high));
        reasonLabels.put("ADULT-LOW", ResourceLookup.getInstance().getString(R.string.reason_adult_low));
        reasonLabels.put("INAPPROPRIATE-HIGH", ResourceLookup.getInstance().getString(R.string.reason_inappropriate_high));
        reasonLabels.put("INAPPROPRIATE-LOW", ResourceLookup.getInstance().getString(R.string.reason_inappropriate_low));
        reasonLabels.put("OFFENSIVE-LOW", ResourceLookup.getInstance().getString(R.string.reason_offensive_low));
        reasonLabels.put("GLOBAL-BLOCKED", ResourceLookup.getInstance().getString(R.string.reason_global_blocked));
        reasonLabels.put("BLOCKED-TEXT", ResourceLookup.getInstance().getString(R.string.reason_blocked_text));
    }

    public RestrictedContentAdapter(RecyclerView recyclerView, List<Content> items, RetryListener retryListener, Activity activity) {
        super(recyclerView, items, retryListener, activity);
    }

    @Override
    public View getRowView(View view) {
        // Four parent steps up from the touched view reach the row. Adding or removing a wrapper
        // in the layout changes which view this returns.
        return (View)view.getParent().getParent().getParent().getParent();
    }

    @Override
    public View getThumbRowView(View view) {
        // Two parent steps up from the touched view reach the thumbnail's row container.
        return (View)view.getParent().getParent();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int pos) {
        super.bindItem(holder, pos);
        final Content content = getItem(pos);
        TitleViewHolder tHolder = (TitleViewHolder) holder;
        // With no notes the reason is cleared, so a recycled holder does not keep the previous
        // reason text.
        if(content.getFilterNotes() != null && content.getFilterNotes().size() > 0){
            // Labels are joined with commas in note order. For example, notes RATING-LOW and
            // BLOCKED give the rating-low label, a comma, then the blocked label.
            String reason = reasonLabels.get(content.getFilterNotes().get(0));
            for(int i=1;i < content.getFilterNotes().size();i++){
                reason = reason+","+reasonLabels.get(content.getFilterNotes().get(i));
            }
            tHolder.setReason(reason);
        } else {
            tHolder.setReason("");
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // view type 2 is the padding row
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_padding, parent, false);
            vh = BlankViewHolder.create(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_restricted, parent, false);
            // The entry animation is started on the parent once for each new item holder it
            // creates, not on each bind.
            playEntryAnimation(parent);
            // Touches on the thumbnail and on the more button go to this adapter's OnTouchListener
            // implementation.
            v.findViewById(R.id.thumb).setOnTouchListener(this);
            v.findViewById(R.id.more).setOnTouchListener(this);
            vh = TitleViewHolder.createTitleHolder(v);
        }

        return vh;
    }

}
