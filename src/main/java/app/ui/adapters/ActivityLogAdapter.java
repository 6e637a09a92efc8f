/*
 * Shows a paged list of user activity entries (WATCH, FAVORITE, TEXT_SEARCH and SPEECH_TO_TEXT) as
 * RecyclerView rows. getItemViewType maps each item's type string to view types 3 to 6,
 * createItemViewHolder inflates an activity row for every type except 2, and bindItem fills the
 * date, thumbnail size, titles and tap targets for each type. updateSizes works out the thumbnail
 * slot size from screen width and orientation, and loadThumbnail requests images at that size.
 * Taps reach the ActivityItemClickListener either through onClick, which clickLocked guards, or
 * through the debounced listeners attached during binding.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.useractivities.UserActivity;
import com.belvilio.kai.ui.utils.HtmlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.callbacks.ActivityViewHolder;
import app.callbacks.BlankViewHolder;
import app.log.Logger;
import app.ui.DebouncedClickListener;
import app.util.FormatUtils;
import app.util.ScreenUtils;

public class ActivityLogAdapter extends PagingAdapter<UserActivity> implements View.OnClickListener {
    private Logger logger = Logger.forClass(ActivityLogAdapter.class);
    /**
     * Names of drawable resources; setIconResource resolves them by name through getIdentifier at
     * bind time.
     */
    private final String playIcon = "ic_ico_play";
    private final String joypadIcon = "ic_ico_joypad";
    private final String textIcon =  "ic_ico_text";
    private final String convoIcon =  "ic_icon_convo";
    private Activity activity;

    private int itemWidth;
    private int itemHeight;
    /**
     * Parses activity times with a numeric zone offset such as +0000. Locale.ENGLISH keeps month
     * names and AM/PM text in English whatever the device locale.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    /**
     * Display pattern: abbreviated month, day, year and 12-hour time with an AM/PM marker.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.ENGLISH);

    private ActivityItemClickListener listener;
    /**
     * View type codes for the four activity kinds, kept apart from types 1 and 2 of the base
     * adapter: onClick ignores both, and type 2 gets a blank padding row.
     */
    private final int watchType = 3;
    private final int favoriteType = 4;
    private final int textSearchType = 5;
    private final int speechToTextType = 6;

    private boolean clickLocked = false;

    public ActivityLogAdapter(RecyclerView recyclerView, List<UserActivity> items, RetryListener retryListener, Activity activity) {
        super(recyclerView, items, retryListener);
        this.activity = activity;
        // Computes the thumbnail size before any row is bound, so notify is false. It needs
        // activity to be assigned first, because updateSizes reads it.
        updateSizes(activity.getResources().getConfiguration().orientation, false);
    }

    private boolean isLargeFont(){
        // Tests the screen size name from ScreenUtils, not the font scale. It is true only for
        // "x-large", which widens portrait thumbnails in updateSizes.
        return ScreenUtils.getScreenSizeName(activity).equals("x-large");
    }

    private void setRandomGradientBackground(AppCompatImageView thumbView){
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Builds a gradient drawable's resource name from the number
        // ScreenUtils.randomInRange(1,4) returns and resolves it with getIdentifier.
        String name = "ic_grad_"+ScreenUtils.randomInRange(1,4);
        thumbView.setImageResource(activity.getResources().getIdentifier(name, "drawable",
                activity.getPackageName()));
    }

    private void loadThumbnail(String url, AppCompatImageView thumbView) {
        // Uses the Glide 3 API. Both listener callbacks return false, so the event is not consumed
        // and Glide still applies the resource or the failure to the target. RESULT caching
        // together with override(itemWidth, itemHeight) stores images at the current slot size.
        Glide.with(activity)
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.color.video_caption_background)
                .override(itemWidth, itemHeight)
                .crossFade()
                .centerCrop()
                .into(thumbView);
    }

    private void bindContentThumbnail(final String type, final String url, ActivityViewHolder holder) {
        // Chooses the thumbnail and type icon by content source. equalsIgnoreCase returns false on
        // null, and the fourth test checks for null first, so a null type ends in the last branch.
        // The "kaigames" test is a case-sensitive substring match, unlike the others.
        if ("youtube".equalsIgnoreCase(type)) {
            loadThumbnail(url, holder.getThumb());
            setIconResource(holder, playIcon);
        }else if ("wiki".equalsIgnoreCase(type) || "wiki".equalsIgnoreCase(type)) {
            // Text-type content has no image, so a random gradient fills the slot instead.
            setRandomGradientBackground(holder.getThumb());
            setIconResource(holder, textIcon);
        } else if ("convo-km".equalsIgnoreCase(type)) {
            loadThumbnail(url, holder.getThumb());
            setIconResource(holder, convoIcon);
        }else if (type != null && type.contains("kaigames")) {
            loadThumbnail(url, holder.getThumb());
            setIconResource(holder, joypadIcon);
        }else{
            loadThumbnail("", holder.getThumb());
            // Unknown sources get no type icon.
            holder.getContentTypeImage().setVisibility(View.GONE);
        }
    }

    private void setIconResource(ActivityViewHolder holder, String id){
        // Skips the lookup and the image when the row has no type-image view.
        if(holder.getContentTypeImage() != null){
            int resourceId = activity.getResources().getIdentifier(id, "drawable",
                activity.getPackageName());
            holder.getContentTypeImage().setImageResource(resourceId);
        }
    }

    public void updateSizes(int orientation, boolean notify) {
        // Width is a fraction of screen width and height is 0.56 of width. A 1080 px portrait
        // width gives 324 × 181, or 432 × 241 on an x-large screen. A 1920 px landscape width
        // gives 384 × 215.
        int [] size = ScreenUtils.getScreenSizePx(activity);
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            if(isLargeFont()){
                itemWidth = (int) (size[0] * 0.4);
            }else{
                itemWidth = (int) (size[0] * 0.3);
            }
            itemHeight = (int) (itemWidth * 0.56);
        }else{
            itemWidth = size[0] / 5;
            itemHeight = (int) (itemWidth * 0.56);
        }

        // notifyDataSetChanged rebinds every row, and bindItem reapplies itemWidth and itemHeight
        // to each thumbnail.
        if(notify) notifyDataSetChanged();
    }

    public void setListener(ActivityItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list, a null item or an unmatched type string falls back to the base adapter's
        // view type.
        if(getItems() != null) {
            UserActivity item = getItems().get(position);
            if (item == null) return super.getItemViewType(position);
            switch (item.getType()) {
                case "WATCH":
                    return watchType;
                case "FAVORITE":
                    return favoriteType;
                case "TEXT_SEARCH":
                    return textSearchType;
                case "SPEECH_TO_TEXT":
                    return speechToTextType;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(final View view) {
        // The lock is held while the click is handled and released afterwards. Clicks on rows of
        // view type 1 or 2 are ignored.
        if(clickLocked) return;
        clickLocked =true;
        // The position comes from the base adapter's getPosition for the tapped view. The view
        // type is queried again to decide whether the tap is forwarded.
        int position = getPosition(view);
        int viewType = getItemViewType(position);
        if(viewType != 2 && viewType != 1){
            if (listener != null) {
                // The tapped view must carry its ActivityViewHolder under R.id.view_holder_tag, or
                // the cast fails.
                ActivityViewHolder holder = (ActivityViewHolder) view.getTag(R.id.view_holder_tag);
                listener.onItemClick(view, position, holder);
            }
        }
        clickLocked = false;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // Rows are recycled, so each bind resets the shared parts (date, thumbnail size, duration
        // margin and type icon) before the per-type switch.
        final int viewType = getItemViewType(position);
        final UserActivity item = getItem(position);
        final ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
        try{
            // If the time is missing or does not match the pattern, the exception is only printed
            // and this bind does not set the description.
            Date date = isoDateFormat.parse(item.getTime());
            viewHolder.setDescription(displayDateFormat.format(date));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Sizes the thumbnail from the values updateSizes last computed, so a rebind after
        // rotation resizes it.
        ViewGroup.LayoutParams thumbParams = viewHolder.getThumb().getLayoutParams();
        thumbParams.width = itemWidth;
        thumbParams.height = itemHeight;
        viewHolder.getThumb().setLayoutParams(thumbParams);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)viewHolder.getWatchDuration().getLayoutParams();
        // Places the duration label near the thumbnail's vertical middle. For itemHeight 181 the
        // top margin is 181/2 − 12 = 78. setMargins takes raw pixels.
        lp.setMargins(8, (itemHeight/2)-12, 0, 0);
        viewHolder.getWatchDuration().setLayoutParams(lp);
        logger.debug("watchDuration",String.valueOf(itemHeight));
        // The type image is hidden by default, and only the watch case below shows it again.
        viewHolder.getContentTypeImage().setVisibility(View.GONE);
        setIconResource(viewHolder, "");

        switch (viewType){
            case watchType:
                viewHolder.getBlock().setVisibility(View.GONE);
                String title = String.format(activity.getString(R.string.activity_watch),
                        item.getData().getContentTitle());
                Long watchDuration = item.getData().getWatchDuration();
                String text_watch_time = activity.getResources().getString(R.string.spent);
                if(watchDuration != null && watchDuration > 0) {
                    // The stored duration is multiplied by 1000 before FormatUtils splits it. Each
                    // part above zero adds a space and a plural string to the "spent" prefix. For
                    // example, hrs 0, mins 2 and sec 5 give the prefix followed by the minute and
                    // second strings. A null or non-positive duration hides the label.
                    int hrs = FormatUtils.toHours(watchDuration * 1000);
                    int mins = FormatUtils.toMinutes(watchDuration * 1000);
                    int sec = FormatUtils.toSeconds(watchDuration * 1000);
                    if (hrs > 0) {
                        text_watch_time = text_watch_time + " ";
                        text_watch_time = text_watch_time.concat(activity.getResources().getQuantityString(R.plurals.numberOfHour, hrs, hrs));
                    }
                    if (mins > 0) {
                        text_watch_time = text_watch_time + " ";
                        text_watch_time = text_watch_time.concat(activity.getResources().getQuantityString(R.plurals.numberOfMinute, mins, mins));
                    }
                    if (sec > 0) {
                        text_watch_time = text_watch_time + " ";
                        text_watch_time = text_watch_time.concat(activity.getResources().getQuantityString(R.plurals.numberOfSecond, sec, sec));
                    }
                    viewHolder.setWatchDuration(text_watch_time);
                    viewHolder.getWatchDuration().setVisibility(View.VISIBLE);
                }else{
                    viewHolder.getWatchDuration().setVisibility(View.GONE);
                }

                viewHolder.setTitle(HtmlUtils.fromHtml(title));
                viewHolder.setActivityType(activity.getString(R.string.activity_watch));
                viewHolder.getThumb().setVisibility(View.VISIBLE);
                // DebouncedClickListener wraps the handler, and the position it reports is the one
                // captured at this bind.
                viewHolder.getThumb().setOnClickListener(new DebouncedClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, position, viewHolder);
                        }
                    }
                }));
                bindContentThumbnail(item.getData().getContentSource(), item.getData().getThumbnail(), viewHolder);
                // Overrides any GONE set by bindContentThumbnail, so watch rows show the type
                // image view even for unknown sources.
                viewHolder.getContentTypeImage().setVisibility(View.VISIBLE);
                break;
            case favoriteType:
                viewHolder.getBlock().setVisibility(View.GONE);
                String action;
                // True means the item was added to favourites; a value that is null or not a
                // Boolean is shown as removed.
                if(Boolean.TRUE.equals(item.getData().getValue())){
                    action = String.format(activity.getString(R.string.activity_added_to_fav),
                            item.getData().getContentTitle());
                    viewHolder.setActivityType(action);
                }else{
                    action = String.format(activity.getString(R.string.activity_removed_from_fav),
                            item.getData().getContentTitle());
                    viewHolder.setActivityType(action);
                }
                viewHolder.setTitle(HtmlUtils.fromHtml(action));
                // Favourite rows get a type icon from bindContentThumbnail, but it stays hidden
                // because nothing in this case undoes the GONE set above.
                bindContentThumbnail(item.getData().getContentSource(), item.getData().getThumbnail(), viewHolder);
                break;
            case textSearchType:
                // With no data nothing in this case runs, so the title, activity type and block
                // visibility keep what the recycled row last had.
                if (item.getData() != null) {
                    if (item.getData().getValue() != null) {
                        String label = String.format(activity.getString(R.string.activity_text_search),
                                item.getData().getValue().toString());
                        viewHolder.setTitle(HtmlUtils.fromHtml(label));
                    }

                    // The block view is the tap target for search rows, while watch and favourite
                    // rows hide it.
                    viewHolder.getBlock().setVisibility(View.VISIBLE);
                    viewHolder.getBlock().setOnClickListener(new DebouncedClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(v, position, viewHolder);
                            }
                        }
                    }));
                    String search_type= item.getData().getType();
                    // A switch on a null String would throw a NullPointerException, so a text
                    // search with no data type ends the bind here.
                    if (search_type == null) break;
                    // "TEXT" and unknown search types share the plain text-search label; only
                    // "PAGINATION" gets its own.
                    switch (search_type) {
                        case "TEXT":
                            viewHolder.setActivityType(activity.getString(R.string.activity_text_search));
                            break;
                        case "PAGINATION":
                            viewHolder.setActivityType(activity.getString(R.string.activity_text_search_pagination));
                            break;
                        default:
                            viewHolder.setActivityType(activity.getString(R.string.activity_text_search));
                            break;
                    }
                }
                break;
            case speechToTextType:
                // Any exception here, including one from null data, is printed, and the activity
                // type is still set after the try.
                try {
                    String action_title = "";
                    // The first non-empty value decides the row. value gives a voice-search title
                    // and a tappable block. value2 goes through FormatUtils.replaceBetween with
                    // two fixed markers into a reply string, and the block is hidden. With
                    // neither, the title is empty and block visibility is untouched.
                    if(item.getData().getValue() != null && !item.getData().getValue().toString().isEmpty()){
                        action_title = String.format(activity.getString(R.string.activity_voice_search), item.getData().getValue().toString());
                        logger.debug("ACTIVITY", "item data:: "+item.getData().getValue().toString());
                        viewHolder.getBlock().setVisibility(View.VISIBLE);
                        viewHolder.getBlock().setOnClickListener(new DebouncedClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(v, position, viewHolder);
                                }
                            }
                        }));
                    }else if(item.getData().getValue2() != null && !item.getData().getValue2().toString().isEmpty()){
                        action_title = FormatUtils.replaceBetween(item.getData().getValue2().toString(),"Prn=","dermate");
                        action_title = String.format(activity.getString(R.string.activity_voice_search_frog_rply), action_title);
                        logger.debug("ACTIVITY", "item data:: "+item.getData().getValue2().toString());
                        viewHolder.getBlock().setVisibility(View.GONE);
                    }

                    viewHolder.setTitle(HtmlUtils.fromHtml(action_title));

                } catch (Exception e) {
                e.printStackTrace();
            }
                viewHolder.setActivityType(activity.getString(R.string.activity_voice_search));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ActivityViewHolder holder;
        // View type 2 gets a blank padding row; every other type, including 1, gets an
        // ActivityViewHolder.
        if(viewType == 2){
            return BlankViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_padding, parent, false));
        }else {
            holder = ActivityViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_activity_log, parent, false));

            return holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The footer uses a progress layout inside the base adapter's FooterViewHolder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_progress_footer_feedback, parent, false);
        holder = new PagingAdapter.FooterViewHolder(view);
        return holder;
    }

    public interface ActivityItemClickListener{
        /**
         * Receives the tapped view, the row position and its holder. onClick and the debounced
         * listeners set in bindItem call it.
         */
        void onItemClick(View v, int position, ActivityViewHolder viewHolder);
    }
}
