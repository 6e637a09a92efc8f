/*
 * A related-videos variant of the search result adapter that marks one video as selected. On bind,
 * the container around the thumbnail is set selected when the row's content id equals
 * selectedContentId. The first content item is selected at construction. It swaps in its own row,
 * padding and footer layouts.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.List;

import app.log.Logger;
import app.callbacks.BlankViewHolder;
import app.callbacks.ProgressViewHolder;
import app.callbacks.ThumbViewHolder;

public class RelatedVideosAdapter2 extends SearchResultAdapter {

    Logger logger = Logger.forClass(RelatedVideosAdapter2.class);

    /**
     * Empty means no selection; an empty id never matches a row.
     */
    private String selectedContentId = "";
    private boolean selectionActive = false;

    public RelatedVideosAdapter2(RecyclerView recyclerView, List<Content> content, RetryListener loadMore, Activity activity) {
        super(recyclerView, content, loadMore,activity);
        // content needs at least one entry, since get(0) throws on an empty list. A null first
        // entry, that is a footer, leaves nothing selected.
        if (content.get(0) != null) {
            setSelectedContentId(content.get(0).getContentId());
            selectionActive= true;
        }
    }

    public boolean isSelectionActive() {
        return selectionActive;
    }

    public void setSelectionActive(boolean selectionActive) {
        this.selectionActive = selectionActive;
    }

    /**
     * Takes effect on the next bind; existing rows only change once the adapter is notified.
     */
    public void setSelectedContentId(String selectedContentId) {
        this.selectedContentId = selectedContentId;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        Content currentItem = getItem(position);
        ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
        // Selection is set or cleared on every bind so a recycled row does not keep an earlier
        // state. The thumbnail's parent must be a RelativeLayout for this cast.
        if (currentItem != null && !selectedContentId.isEmpty() && selectedContentId.equals(currentItem.getContentId())) {

            ((RelativeLayout) progressHolder.getThumbView().getParent()).setSelected(true);
        } else {

            ((RelativeLayout) progressHolder.getThumbView().getParent()).setSelected(false);
        }
        super.bindItem(progressHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // View type 2 becomes an empty padding row.
        if (viewType == 2) {
            return BlankViewHolder.create(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_padding, parent, false));
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_related_videos, parent, false);
        playEntryAnimation(parent);
        View thumbView = view.findViewById(R.id.thumb);
        // The adapter itself handles touches on the thumbnail.
        thumbView.setOnTouchListener(this);
        return ThumbViewHolder.createThumbHolder(view);

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.related_adapter_progress_footer, viewGroup, false);
        return new PagingAdapter.FooterViewHolder(view);
    }
}
