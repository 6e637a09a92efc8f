/*
 * Binds related video items into rows with a thumbnail, a duration, an optional bonus multiplier
 * and a watched-progress bar, and it highlights one row as selected. The base list adapter
 * supplies the items and item clicks, and the DI manager obtained from the activity provides the
 * image loader. setSelectedPosition only stores the index. The highlight moves on the next bind of
 * each row, so a caller has to trigger a rebind for the change to show.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import app.util.AppServices;
import app.util.FormatUtils;

public class RelatedVideosAdapter extends BaseListAdapter<Content> {

    private AppServices diManager;
    /**
     * Index of the highlighted row. It defaults to 0, so the first row is highlighted until
     * another index is set.
     */
    private int selectedPosition;

    public RelatedVideosAdapter(Activity context,
                                OnItemClickListener itemClickListener) {
        super(context, itemClickListener);

        diManager = CrazyTalkerApplication.getDIManager(context);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder viewHolder, int pos) {
        Content item = getItem(pos);
        RelatedVideoHolder holder = (RelatedVideoHolder) viewHolder;
        String thumbUrl = null;
        // Only the first image URL is used. With no URLs, the loader receives null together with
        // the placeholder id.
        if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
            thumbUrl = item.getImageUrls().get(0);
        }
        diManager.getImageLoader().loadImage(thumbUrl, holder.thumbView, R.drawable.ic_video_placeholder);
        // The progress bar and the bonus start hidden on every bind, so recycled rows do not keep
        // their old state.
        holder.progressBar.setVisibility(View.GONE);

        holder.bonusView.setVisibility(View.INVISIBLE);
        // The bonus reads as "x " followed by the multiplier string, so a multiplier of 2 shows "x
        // 2".
        if(item.bonus != null && !TextUtils.isEmpty(item.bonus.scoreMultiplier)) {
            holder.bonusView.setText("x "+item.bonus.scoreMultiplier);
            holder.bonusView.setVisibility(View.VISIBLE);
        }

        if (item.getTotalDuration() != null && item.getTotalDuration() > 0) {
            holder.durationView.setText(FormatUtils.formatDuration(item.getTotalDuration()));
            holder.durationView.setVisibility(View.VISIBLE);

            // Computes the watched share as a percent of the total. Any value strictly between 0
            // and 1 is raised to 1 so that the bar becomes visible. For example, 30 of 6000 gives
            // 0.5, which is shown as 1, and 3000 of 6000 gives 50. At exactly 0 the bar stays
            // hidden.
            if (item.getPlayDuration() != null && item.getTotalDuration() > 0) {
                double percent = item.getPlayDuration() * 100.0 / item.getTotalDuration();
                if (percent > 0 && percent < 1) {
                    percent = 1;
                }

                holder.progressBar.setProgress((float) percent);

                if (percent > 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.durationView.setText(FormatUtils.formatDuration(-1));
            holder.durationView.setVisibility(View.VISIBLE);
        }

        // The selected state is set on the thumbnail's direct parent, not on itemView. The layout
        // therefore has to keep the thumb directly inside the container that should show the
        // highlight.
        ViewGroup parent = ((ViewGroup) holder.thumbView.getParent());
        parent.setSelected(pos == selectedPosition);
    }


    @NonNull
    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int pos) {
        Context context = getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_related_videos1, parent, false);
        return new RelatedVideoHolder(parent,v);
    }

    public class RelatedVideoHolder extends GroupViewHolder {

        private AppCompatImageView thumbView;
        private TextView durationView;
        private AppCompatTextView bonusView;
        private RoundCornerProgressBar progressBar;

        RelatedVideoHolder(ViewGroup parent, View view) {
            super(parent, view);
            thumbView =  view.findViewById(R.id.thumb);
            durationView = view.findViewById(R.id.duration);
            progressBar = view.findViewById(R.id.pb_percent_watched);
            bonusView = view.findViewById(R.id.bonus_multiplier);
        }
    }
}
