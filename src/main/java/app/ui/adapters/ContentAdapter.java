/*
 * Binds content items into rows that show a thumbnail, a title, a type icon, an optional duration
 * and the filter reasons attached to the item. The base content adapter supplies the items, the
 * image loader, the gradient table, the random source and the selection listener.
 * createContentViewHolder inflates a row and ContentHolder caches its views. bindContentView then
 * resets and fills each view for the position. Reasons become text through a shared label table
 * that is built once, when the class loads.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.HashMap;

import app.resources.ResourceLookup;
import app.util.AppServices;
import app.util.FormatUtils;

public class ContentAdapter extends BaseContentAdapter {

    /**
     * Maps each filter-note code to its display label. The labels are read from ResourceLookup
     * once, in the static block, so that lookup must be usable before the class is first touched,
     * and the stored strings stay fixed afterwards.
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

    public ContentAdapter(Activity context) {
        super(context, null);
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder viewHolder, int pos) {
        final ContentHolder holder = (ContentHolder) viewHolder;
        final Content content = getItem(pos);

        holder.titleView.setText(content.getTitle());
        // The moderated badge shows for safe items and for items whose extra info says they are
        // not verified. An item with no extra info counts as verified here.
        if (content.isSafe() || (content.getExtraInfo() != null && content.getExtraInfo().isNotVerified())) {
            holder.moderatedView.setVisibility(View.VISIBLE);
        } else {
            holder.moderatedView.setVisibility(View.GONE);
        }
        // Duration and bonus are hidden first so that a recycled row does not keep values from its
        // previous item. Only the video branch below shows the duration again.
        holder.durationView.setVisibility(View.INVISIBLE);
        holder.bonusView.setVisibility(View.INVISIBLE);

        // Text articles from these three sources get no fetched thumbnail. A gradient is drawn at
        // random from gradientIds on every bind, so the same row can change colour each time it is
        // rebound.
        if(content.isArticle() && (content.getSource().equals("wiki") || content.getSource().equals("wolfram")
                || content.getSource().equals("spoken_result"))) {
            imageLoader.setImageResource(gradientIds[random.nextInt(gradientIds.length)], holder.thumbView);
            holder.contentTypeIcon.setImageResource(getIconId("ic_ico_text"));
        } else if(content.isVideo()) {
            String url = getThumbUrl(content);
            imageLoader.loadImage(url, holder.thumbView, R.drawable.ic_video_placeholder);
            // A missing or non-positive total still shows the duration view, with -1 passed to
            // formatDuration for the unknown case.
            if(content.getTotalDuration() != null && content.getTotalDuration() > 0){
                holder.durationView.setText(FormatUtils.formatDuration(content.getTotalDuration()));
                holder.durationView.setVisibility(View.VISIBLE);
            }
            else{
                holder.durationView.setText(FormatUtils.formatDuration(-1));
                holder.durationView.setVisibility(View.VISIBLE);
            }
            holder.contentTypeIcon.setImageResource(0);

        } else if(content.isGame()){
            String url = getThumbUrl(content);
            imageLoader.loadImage(url,holder.thumbView,R.drawable.ic_video_placeholder);
            holder.contentTypeIcon.setImageResource(getIconId("ic_ico_joypad"));
        } else if(content.isConvo()) {
            String url = getThumbUrl(content);
            imageLoader.loadImage(url, holder.thumbView, R.drawable.ic_video_placeholder);
            holder.contentTypeIcon.setImageResource(getIconId("ic_icon_convo"));

        } else {
            // The remaining content types load their thumbnail through the loader from the DI
            // manager rather than the inherited imageLoader, and they clear the type icon.
            AppServices diManager = CrazyTalkerApplication.getDIManager(activity);
            diManager.getImageLoader().loadImage(getThumbUrl(content), holder.thumbView, R.drawable.ic_video_placeholder);
            holder.contentTypeIcon.setImageResource(0);
        }

        // Each note is mapped through reasonLabels and the labels are joined with commas and no
        // spaces. For example, notes BLOCKED then RACY-LOW give the blocked label, a comma, then
        // the racy-low label. A null note list clears the reason and makes it invisible, so it
        // keeps its space in the layout.
        if(content.getFilterNotes() != null){
            StringBuilder reason = new StringBuilder();
            for(String filterNote: content.getFilterNotes()){
                if (reason.length() != 0) reason.append(",");
                reason.append(reasonLabels.get(filterNote));
            }
            holder.reasonView.setText(reason);
            holder.reasonView.setVisibility(View.VISIBLE);
        } else {
            holder.reasonView.setText("");
            holder.reasonView.setVisibility(View.INVISIBLE);
        }

        // The handlers capture this bind's content and position, so the listener receives the item
        // as it was when the row was bound. When there is no selection listener, no handlers are
        // set here.
        if (selectionListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onContentSelected(content, pos);
                }
            });

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more button passes itself as the first argument, together with the item
                    // and its position.
                    selectionListener.onContentClicked(holder.moreButton, content, pos);
                }
            });

        }
    }


    @NonNull
    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int pos) {
        Context context = getContext();

        // Uses the same row layout as the restricted search list.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_restricted, parent, false);

        return new ContentHolder(parent,v);
    }


    /**
     * Caches every view that the bind touches, looked up once for each inflated row.
     */
    private class ContentHolder extends GroupViewHolder {

        private AppCompatImageView thumbView;
        private AppCompatImageView moreButton;
        private TextView reasonView;
        private TextView durationView;
        private TextView titleView;
        private TextView moderatedView;
        private AppCompatTextView bonusView;
        private AppCompatImageView contentTypeIcon;

        public ContentHolder(ViewGroup parent, View view) {
            super(parent, view);
            reasonView = view.findViewById(R.id.reason);
            thumbView =  view.findViewById(R.id.thumb);
            durationView = view.findViewById(R.id.duration);
            titleView = view.findViewById(R.id.title);
            moderatedView = view.findViewById(R.id.moderated_content);
            moreButton = view.findViewById(R.id.more);
            bonusView = view.findViewById(R.id.bonus_multiplier);
            contentTypeIcon = view.findViewById(R.id.img_content_type);
        }
    }
}
