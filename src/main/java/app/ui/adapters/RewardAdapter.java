/*
 * Lists reward ranks in a BaseListAdapter, with one row kind for achieved ranks and another for
 * pending ones. getCustomViewType returns 3 for achieved and 4 otherwise, createContentViewHolder
 * inflates the certificate or locked layout to match, and bindContentView casts by the same
 * achieved flag, so the three must agree. Pending rows show the points still needed above a
 * baseline set through setRankBaseline.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.reward.RewardItem;

import app.callbacks.BadgeViewHolder;
import app.callbacks.PendingBadgeViewHolder;
import app.image.ImageLoadListener;

public class RewardAdapter extends BaseListAdapter<RewardItem>{

    private Context context;
    /**
     * The score that pending amounts are measured from; it is 0 until setRankBaseline is called.
     */
    private int baselineRank;
    private final OnItemClickListener listener;
    protected ImageLoadListener imageLoader;

    public RewardAdapter(Context context, ImageLoadListener tracker, OnItemClickListener reportDailyListener){
        super(context, null);
        this.context = context;
        listener= reportDailyListener;
        imageLoader = tracker;
    }

    @Override
    protected int getCustomViewType(int position) {
        RewardItem rankItem = getItems().get(position);
        if(rankItem.achieved){
            return 3;
        }else{
            return 4;
        }
    }

    @Override
    protected void bindContentView(@NonNull final GroupViewHolder holder, final int position) {
        final RewardItem rankItem = getItem(position);

        if(rankItem.achieved){
            final BadgeViewHolder viewHolder = (BadgeViewHolder) holder;
            viewHolder.getBadgeName().setText(rankItem.rankTitle);
            viewHolder.getPointsText().setText(String.valueOf(rankItem.rankScore));
            imageLoader.loadImage(rankItem.rankIcon, viewHolder.getBadgeImage(), R.drawable.unlocked_gold_thumb);

            // The badge image and the certificate button both report the same bind-time position.
            viewHolder.getBadgeImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(position);
                    }
                }
            });

            viewHolder.getCertificateButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(position);
                    }
                }
            });

        }else{
            PendingBadgeViewHolder viewHolder = (PendingBadgeViewHolder) holder;
            viewHolder.getBadgeName().setText(rankItem.rankTitle);
            viewHolder.getPointsText().setText(String.valueOf(rankItem.rankScore));
            // Points still needed are rankScore minus the baseline, for example 500 − 320 = 180. A
            // baseline above the rank's score gives a negative number.
            viewHolder.getPendingPointsText().setText(context.getString(R.string.badge_message, rankItem.rankScore - baselineRank));
            imageLoader.loadImage(rankItem.rankIcon, viewHolder.getBadgeImage(), R.drawable.unlocked_gold_thumb);
        }
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 3){
            return new BadgeViewHolder(parent, LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_certificate, parent, false));
        }else{
            return new PendingBadgeViewHolder(parent, LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_certificate_locked, parent, false));
        }

    }

    /**
     * Only stores the value. Rows already bound keep their old text until the adapter rebinds
     * them.
     */
    public void setRankBaseline(int score){
        baselineRank = score;
    }


}
