/*
 * Lists blocked-text entries on BaseListAdapter, showing each message with a button that reports
 * the row's position. Tapping the row itself does nothing; only the button calls the listener
 * given to the constructor.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.BlockedTextContent;

public class BlockedTextSimpleAdapter extends BaseListAdapter<BlockedTextContent> {

    private final OnItemClickListener buttonListener;

    public BlockedTextSimpleAdapter(Context context, OnItemClickListener listener) {
        // The base row listener is null, so tapping the row itself does nothing; buttonListener is used
        // by the button.
        super(context, null);
        this.buttonListener = listener;
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, final int position) {
        BlockedTextViewHolder blockedTextViewHolder = (BlockedTextViewHolder) holder;
        // Not null here, because BaseListAdapter binds only non-null items.
        final BlockedTextContent content = getItem(position);

        blockedTextViewHolder.text.setText(content.getMessage());

        // The button reports the position from this bind call, not the holder's current adapter
        // position that the base row listener reads.
        blockedTextViewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as BlockedTextAdapter.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_block_text, parent, false);
        return new BlockedTextViewHolder(parent, itemView);
    }

    /**
     * Caches the message text and button views found in the row.
     */
    private class BlockedTextViewHolder extends GroupViewHolder {

        private AppCompatTextView text;
        private AppCompatImageButton button;

        public BlockedTextViewHolder(ViewGroup parent, View itemView) {
            super(parent, itemView);

            text = itemView.findViewById(R.id.tv_list_item_block_text);
            button = itemView.findViewById(R.id.btn_block_txt);
        }
    }
}
