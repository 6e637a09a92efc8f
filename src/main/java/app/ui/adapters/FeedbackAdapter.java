/*
 * Pages FeedbackMessage items through PagingAdapter and picks a row style from each message's
 * type. A message whose type equals "feedback", ignoring case, gets view type 10 and an italic,
 * tinted feedback look. Any other non-null message gets view type 11 with the response background,
 * and null entries fall back to the base view type. View type 2 becomes a blank padding row. Each
 * bind parses the creation time as GMT and shows the author and the formatted date above the
 * message body.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.feedbacks.FeedbackMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.callbacks.BlankViewHolder;
import app.callbacks.MessageViewHolder;
import app.callbacks.ProgressViewHolder;

public class FeedbackAdapter extends PagingAdapter<FeedbackMessage> implements View.OnClickListener {


    /**
     * Only null-checked in onClick; no shown code assigns it.
     */
    protected ActivityLogAdapter.ActivityItemClickListener clickListener;
    protected int thumbWidth;
    protected int thumbHeight;
    private Activity activity;
    /**
     * The source pattern ends in Z, so the parsed string must carry a numeric zone offset.
     */
    private SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.ENGLISH);
    /**
     * Kept apart from type 2, which createItemViewHolder treats as the blank padding row.
     */
    private int feedbackViewType = 10;
    private int responseViewType = 11;
    /**
     * A click that returns early for type 2 clears this flag before returning.
     */
    private boolean clickInProgress = false;

    public FeedbackAdapter(RecyclerView recyclerView, List<FeedbackMessage> items, RetryListener retryListener, Activity activity) {
        super(recyclerView, items, retryListener);
        this.activity = activity;
        thumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.search_result_item_image_width);
        thumbHeight = activity.getResources().getDimensionPixelSize(R.dimen.search_result_item_image_height);
    }

    /**
     * New messages go to index 0, so the list shows the newest first; nothing happens while the
     * list is null.
     */
    public void addMessage(FeedbackMessage message) {
        if (getItems() != null) {
            getItems().add(0, message);
            notifyDataSetChanged();
        }
    }

    public void clearMessages() {
        if (getItems() != null) {
            getItems().clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Goes up three parents; if any ancestor is missing, the chained getParent call throws
     * NullPointerException.
     */
    public View getGreatGrandparentView(View view) {
        return (View) view.getParent().getParent().getParent();
    }

    public View getGrandparentView(View view) {
        return (View) view.getParent().getParent();
    }

    /**
     * Type comes from getItems().get(position), so the position must index into that list.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItems() != null) {
            FeedbackMessage message = getItems().get(position);
            if (message != null) {
                if (message.getMessageType() != null && message.getMessageType().equalsIgnoreCase("feedback")) {
                    return feedbackViewType;
                } else {
                    return responseViewType;
                }
            } else {
                return super.getItemViewType(position);
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * The row position is found from the clicked view's grandparent for the thumbnail and its
     * great-grandparent for any other view. Clicks on padding rows (type 2) return at once, and
     * the flag is cleared on every return path.
     */
    @Override
    public void onClick(View v) {
        if (clickInProgress) {
            return;
        }
        clickInProgress = true;
        if (getItemViewType(getPosition(v.getId() == R.id.thumb ? getGrandparentView(v) : getGreatGrandparentView(v))) == 2) {
            clickInProgress = false;
            return;
        }

        if (clickListener != null) {
            final ProgressViewHolder holder = (ProgressViewHolder) v.getTag(R.id.view_holder_tag);
        }

        clickInProgress = false;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {

        FeedbackMessage item = getItem(position);
        MessageViewHolder vh = (MessageViewHolder) holder;

        try {
            // The zone is set on every bind before parsing, so the creation time is always read as
            // GMT.
            sourceDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = sourceDateFormat.parse(item.getCreateTime());

            // Once the device uses 24-hour time the display format is replaced, and it stays
            // replaced for all later binds in this adapter.
            if (DateFormat.is24HourFormat(activity)) {
                displayDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.ENGLISH);
            }

            // A failed parse or a null author is caught by the catch below; the date line is then
            // left as it was, and the message body is still set.
            vh.setDate(item.getCreatedBy().concat(" " + displayDateFormat.format(d)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        vh.setMessage(item.getMessageBody());
    }

    /**
     * Types 10 and 11 share one layout and differ in background, with type 10 also getting italic
     * tinted text. Any other type falls back to the plain message layout.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_padding, parent, false);
            return BlankViewHolder.create(v);
        } else {
            if (viewType == feedbackViewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_feedback_message, parent, false);
                v.findViewById(R.id.feedback_row_container).setBackgroundResource(R.drawable.feedback_msg_type_txt_view_shape);
                ((TextView) v.findViewById(R.id.message)).setTextColor(activity.getResources().getColor(R.color.feedback_response_txt));
                ((TextView) v.findViewById(R.id.message)).setTypeface(null, Typeface.ITALIC);
                return MessageViewHolder.create(v);
            } else
            if (viewType == responseViewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_feedback_message, parent, false);
                v.findViewById(R.id.feedback_row_container).setBackgroundResource(R.drawable.feedback_response_msg_type_tv_shape);
                return MessageViewHolder.create(v);
            }
            return MessageViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_feedback_message, parent, false));
        }
    }

    /**
     * Every footer uses the feedback progress footer layout, whatever the view type.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_progress_footer_feedback, parent, false);
        return new FooterViewHolder(v);
    }
}
