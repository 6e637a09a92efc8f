/*
 * Pages blocked-text entries into a list without adding an id that is already there. seenIds
 * records the ids in the list: the constructor seeds it, and addContents, removeById and clearAll
 * keep it in step. addContents checks it, so repeated pages add no duplicates. A trailing null
 * entry is treated as a placeholder, and new content is inserted before it. Entries without an id
 * get view type 2 and a blank padding row. Other entries get a row whose button reports clicks
 * through OnBlockListener.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.BlockedTextContent;

import java.util.HashMap;
import java.util.List;

import app.callbacks.BlankViewHolder;
import app.callbacks.BlockTextViewHolder;
import app.ui.DebouncedClickListener;

public class BlockedTextAdapter extends PagingAdapter<BlockedTextContent> {

    private Activity activity;
    /**
     * Used as a set: key and value are the same id.
     */
    private HashMap<String, String> seenIds = new HashMap<>();


    public BlockedTextAdapter(RecyclerView rv, List<BlockedTextContent> blockedTextContents,
                              RetryListener retryListener, Activity activity) {
        super(rv, blockedTextContents, retryListener);

        //add pre existing content ids
        for (BlockedTextContent c : blockedTextContents) {
            // Null entries carry no id and are skipped.
            if (c == null) continue;
            seenIds.put(c.getId(), c.getId());
        }

        this.activity = activity;
    }

    /**
     * Returns the number of entries actually added. Example: with items [A, B, null] and input [B,
     * C, D], the last item is null, so the index is 2. B is already seen and skipped. C goes to
     * index 2, giving [A, B, C, null]. D goes to index 3, giving [A, B, C, D, null]. The method
     * returns 2.
     */
    public int addContents(List<BlockedTextContent> blockedTextContents) {
        int added = 0;
        for (BlockedTextContent content : blockedTextContents) {
            //if last is null
            if (getLastItem() == null) {
                // The index is 0 for an empty list; otherwise it is the slot just before the
                // trailing null.
                int index = 0;
                if (getItems().size() > 0) {
                    index = getItems().size() - 1;
                }

                if (content != null && content.getId() != null) {
                    if (!seenIds.containsKey(content.getId())) {
                        seenIds.put(content.getId(), content.getId());
                        // Inserted directly into the list rather than through addItem, so the
                        // trailing null stays last.
                        getItems().add(index, content);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            } else {
                // Only the first input entry is compared with the current last item, so a page
                // that starts with the row already at the end skips that row.
                if (added == 0 && (getLastItem() != null && content != null && content.getId() != null && content.getId().equals(getLastItem().getId()))) {
                    continue;
                }
                // Entries with no id are dropped here, as in the other branch, so addContents
                // never adds id-less padding rows.
                if (content == null || content.getId() == null) {
                    continue;
                }
                //prevent duplicates
                if (!seenIds.containsKey(content.getId())) {
                    seenIds.put(content.getId(), content.getId());
                    addItem(content);
                } else {
                    continue;
                }
            }
            // Reached only by entries that were actually added; every skip uses continue.
            added++;
        }
        return added;
    }

    /**
     * Clearing seenIds as well lets the same ids be added again after a reset.
     */
    public void clearAll() {
        if (getItems() != null) {
            getItems().clear();
            notifyDataSetChanged();
        }
        if (seenIds != null) {
            seenIds.clear();
        }
    }

    /**
     * Only the first entry with a matching id is removed. Its id leaves seenIds, so a later
     * addContents can bring it back.
     */
    public void removeById(String ugcd) {
        for (BlockedTextContent item : getItems()) {
            if (item == null || item.getId() == null) continue;
            if (item.getId().equals(ugcd)) {
                if (seenIds.containsKey(item.getId())) {
                    seenIds.remove(item.getId());
                }
                removeItem(item);
                notifyDataSetChanged();
                // The loop ends right after the list is changed and does not iterate further.
                break;
            }
        }
    }

    protected OnBlockListener listener;

    public interface OnBlockListener {
        void onBlockedTextClick(View v, int pos, BlockTextViewHolder holder);
    }

    public void setOnBlockListener(OnBlockListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry without an id maps to 2 and a non-null entry with an id maps to 0; null entries
        // go to the superclass.
        if (getItems() != null) {
            BlockedTextContent item = getItems().get(position);
            if (item != null) {
                if (item.getId() == null) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                return super.getItemViewType(position);
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {

        // Padding rows have nothing to bind.
        if (getItemViewType(position) == 2) {
            return;
        }

        BlockedTextContent content = getItem(position);

        final BlockTextViewHolder blockTxtHolder = (BlockTextViewHolder) holder;
        if (content != null && content.getMessage() != null) {
            blockTxtHolder.setText(content.getMessage());

            // The click reports the position captured at this bind together with the holder; the
            // listener is attached only when the message is non-null.
            blockTxtHolder.getButton().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBlockedTextClick(v, position, blockTxtHolder);
                    }
                }
            }));
        }
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        // isNoMore switches the footer between the loading view and the no-more view.
        if (isNoMore()) {
            footerViewHolder.loadingView.setVisibility(View.GONE);
            footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
        } else {
            footerViewHolder.loadingView.setVisibility(View.VISIBLE);
            footerViewHolder.noMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 2 rows use the blank padding layout; every other type uses the blocked-text row.
        if (viewType == 2) {
            return BlankViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_padding, parent, false));
        } else {
            return BlockTextViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_block_text, parent, false));
        }
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_progress_footer_blocked_text, parent, false);
        return new FooterViewHolder(v);
    }
}
