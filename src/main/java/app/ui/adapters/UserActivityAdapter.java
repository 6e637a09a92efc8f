/*
 * Shows the user's activity history: watches, favourite changes, text searches and voice searches.
 * Each row has a type label, a title and a formatted time, and watch rows add a sized thumbnail
 * and the time spent. The constructor takes the image loader from the DI manager and computes the
 * thumbnail size from the screen. bindContentView maps the record's type string to a code through
 * getActivityTypeCode, formats the time, sizes the thumbnail and then fills the row according to
 * the type. Taps on the thumbnail and block views are forwarded to the UserActivityListener.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.useractivities.UserActivity;
import com.belvilio.kai.ui.utils.HtmlUtils;

import app.image.ImageLoadListener;
import app.image.UserActivityListener;
import app.util.AppServices;
import app.util.FormatUtils;
import app.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserActivityAdapter extends BaseListAdapter<UserActivity> {

    private final ImageLoadListener imageLoader;
    private final UserActivityListener activityListener;
    /**
     * Thumbnail size in pixels. It is computed once in the constructor and applied both to each
     * row's layout and to the size requested from the loader.
     */
    private int thumbWidth;
    private int thumbHeight;

    /**
     * These type codes serve as case labels. They must stay final, with constant initializers, so
     * that they remain compile-time constants the switch can use.
     */
    private final int watchType = 3;
    private final int favoriteType = 4;
    private final int textSearchType = 5;
    private final int voiceSearchType = 6;

    /**
     * These must match drawable names, because names are resolved at runtime through getIdentifier
     * and a missing name resolves to id 0, which shows no icon.
     */
    private final String playIcon = "ic_ico_play";
    private final String joypadIcon = "ic_ico_joypad";
    private final String textIcon = "ic_ico_text";
    private final String convoIcon = "ic_icon_convo";
    /**
     * The input format expects a numeric zone offset such as +0000. The output gives the month,
     * day, year and 12-hour time in the device locale. Both formatters are instance fields that
     * are used only on the bind path.
     */
    private SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.getDefault());


    public UserActivityAdapter(Activity activity, UserActivityListener listener) {
        super(activity, null);

        activityListener = listener;
        AppServices diManager = CrazyTalkerApplication.getDIManager(activity);
        imageLoader = diManager.getImageLoader();

        updateThumbSize(activity, false);
    }

    private boolean isXLargeScreen(Context context){
        return  ScreenUtils.getScreenSizeName(context).equals("x-large");
    }

    /**
     * Used for text sources. It looks up a drawable named ic_grad_ followed by an index from
     * randomInRange(1, 4), and sets center-crop scaling. A name that is not found gives id 0.
     */
    private void loadGradientPlaceholder(AppCompatImageView thumbView) {
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int idx = ScreenUtils.randomInRange(1, 4);
        String gradientResName = "ic_grad_"+idx;
        int resId = getContext().getResources().getIdentifier(gradientResName, "drawable", getContext().getPackageName());
        thumbView.setImageResource(resId);
    }

    private void loadImage(String url, AppCompatImageView thumbView) {
        int placeholderId = R.drawable.ic_video_placeholder;
        imageLoader.loadImageWithSize(url, thumbView, placeholderId, thumbWidth, thumbHeight);
    }

    /**
     * Chooses the thumbnail and the type icon from the source string, compared without regard to
     * case. The first source shows the image and hides the icon. The two text sources show a
     * gradient with the text icon. The convo-km and minigame sources show the image with the convo
     * icon. Any source containing kaigames gets the joypad icon. Unknown or null sources request
     * an empty URL and hide the thumbnail.
     */
    private void bindThumbnail(ActivityHolder holder, String source, String thumbnail, AppCompatImageView thumbView) {
        holder.contentTypeIcon.setVisibility(View.VISIBLE);
        if("youtube".equalsIgnoreCase(source)) {
            loadImage(thumbnail, thumbView);
            holder.contentTypeIcon.setVisibility(View.GONE);
        } else if("wiki".equalsIgnoreCase(source) || "wolfram".equalsIgnoreCase(source)) {
            loadGradientPlaceholder(thumbView);
            setIconByName(holder.contentTypeIcon, textIcon);
        } else if("convo-km".equalsIgnoreCase(source)) {
            loadImage(thumbnail, thumbView);
            setIconByName(holder.contentTypeIcon, convoIcon);
        } else if("minigame".equalsIgnoreCase(source)) {
            loadImage(thumbnail,thumbView);
            setIconByName(holder.contentTypeIcon, convoIcon);
        } else if(source != null && source.contains("kaigames")){
            loadImage(thumbnail,thumbView);
            setIconByName(holder.contentTypeIcon, joypadIcon);
        } else {
            loadImage("", thumbView);
            thumbView.setVisibility(View.GONE);
        }
    }

    private void setIconByName(AppCompatImageView view, String resName) {
        // A null icon view is skipped. An unknown name, including the empty string, resolves to id
        // 0, which clears the image.
        if(view != null) {
            int resId = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
            view.setImageResource(resId);
        }
    }

    /**
     * Height is always 0.56 of the width, close to 9/16. The width is 40% of the screen width in
     * portrait on x-large screens, 30% on other screens in portrait, and a fifth of the screen
     * width in landscape. For example, a 1080 px portrait screen gets 324 by 181, and a 1920 px
     * landscape screen gets 384 by 215.
     */
    private void updateThumbSize(Context context, boolean forceUpdate) {
        int orient = context.getResources().getConfiguration().orientation;

        int[] size = ScreenUtils.getScreenSizePx(context);
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            if(isXLargeScreen(context)){
                thumbWidth = (int)(size[0]*0.4);
                thumbHeight = (int)(thumbWidth * 0.56);
            } else {
                thumbWidth = (int)(size[0]*0.3);
                thumbHeight = (int)(thumbWidth * 0.56);
            }

        } else {
            thumbWidth = (size[0]/5);
            thumbHeight = (int)(thumbWidth * 0.56);
        }

    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder viewHolder, int i) {
        ActivityHolder holder = (ActivityHolder) viewHolder;
        final UserActivity activity = getItem(i);
        int activityTypeCode = getActivityTypeCode(activity);
        try{
            // If the time fails to parse, the stack trace is printed and the date view keeps
            // whatever text it already had.
            Date date = inputDateFormat.parse(activity.getTime());
            String formattedDate = displayDateFormat.format(date);
            holder.descView.setText(formattedDate);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        ViewGroup.LayoutParams thumbParam = holder.thumbView.getLayoutParams();
        thumbParam.width = thumbWidth;
        thumbParam.height = thumbHeight;
        holder.thumbView.setLayoutParams(thumbParam);

        ViewGroup.MarginLayoutParams watchParam = (ViewGroup.MarginLayoutParams) holder.watchDurationView.getLayoutParams();
        // Places the duration label 8 px from the left and half the thumbnail height minus 12 px
        // from the top, near the thumbnail's vertical middle. With a 181 px thumbnail that is 90 -
        // 12 = 78 px.
        watchParam.setMargins(8, ((thumbHeight/2)-12),0,0);
        holder.watchDurationView.setLayoutParams(watchParam);

        String desc = "";
        // The type icon is hidden and cleared before the switch. Only the watch branch can show it
        // again, through bindThumbnail.
        holder.contentTypeIcon.setVisibility(View.GONE);
        setIconByName(holder.contentTypeIcon,"");
        switch (activityTypeCode){
            case textSearchType:{
                // A text search puts the typed value into the title and hides the block, thumbnail
                // and duration views. PAGINATION data gets its own label, and any other data type
                // gets the plain text-search label.
                if(activity.getData() != null){
                    if(activity.getData().getValue() != null){
                        desc = String.format(getContext().getString(R.string.activity_text_search),activity.getData().getValue().toString());
                        holder.titleView.setText(HtmlUtils.fromHtml(desc));
                    }
                    holder.blockView.setVisibility(View.GONE);
                    holder.thumbView.setVisibility(View.GONE);
                    holder.watchDurationView.setVisibility(View.GONE);
                    // A switch on a null String would throw, so a text search with no data type
                    // ends the bind here.
                    if (activity.getData().getType() == null) break;
                    switch (activity.getData().getType()){
                        case "PAGINATION":
                            holder.typeLabel.setText(getContext().getString(R.string.activity_text_search_pagination));
                            break;
                        case "TEXT":
                        default:
                            holder.typeLabel.setText(getContext().getString(R.string.activity_text_search));
                            break;
                    }
                }
            }break;
            case voiceSearchType : {
                // A voice search prefers value and falls back to value2, which is passed through
                // FormatUtils.replaceBetween before formatting. If neither is present, the title
                // is set to an empty string. Any exception here is only printed, and the type
                // label is set after the try in every case.
                try{
                    holder.thumbView.setVisibility(View.GONE);
                    holder.watchDurationView.setVisibility(View.GONE);
                    holder.blockView.setVisibility(View.GONE);
                    if(activity.getData().getValue() != null && !activity.getData().getValue().toString().isEmpty()){
                        desc =  String.format(getContext().getString(R.string.activity_voice_search),activity.getData().getValue().toString());
                    }
                    else if(activity.getData().getValue2() != null && !activity.getData().getValue2().toString().isEmpty()){
                        String data = activity.getData().getValue2().toString();
                        data = FormatUtils.replaceBetween(data, "Prn=", "dermate");
                        desc =  String.format(getContext().getString(R.string.activity_voice_search_frog_rply),data);
                    }
                    holder.titleView.setText(HtmlUtils.fromHtml(desc));
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                holder.typeLabel.setText(getContext().getString(R.string.activity_voice_search));
            }break;
            case favoriteType:{
                holder.blockView.setVisibility(View.GONE);
                holder.thumbView.setVisibility(View.GONE);
                holder.watchDurationView.setVisibility(View.GONE);
                // A value that is null or not a Boolean is shown as removed.
                boolean isAdded = Boolean.TRUE.equals(activity.getData().getValue());
                if(isAdded){
                    // Both strings are formatted with the content title. The same text goes into
                    // the type label and, parsed as HTML, into the title.
                    desc = String.format(getContext().getString(R.string.activity_added_to_fav), activity.getData().getContentTitle());
                    holder.typeLabel.setText(desc);
                } else {
                    desc = String.format(getContext().getString(R.string.activity_removed_from_fav), activity.getData().getContentTitle());
                    holder.typeLabel.setText(desc);
                }
                holder.titleView.setText(HtmlUtils.fromHtml(desc));
            } break;
            // Watch records, and any code not matched above, show the content title, the time
            // spent and a thumbnail chosen by source.
            case watchType:
            default: {
                holder.blockView.setVisibility(View.GONE);
                desc = String.format(getContext().getString(R.string.activity_watch), activity.getData().getContentTitle());
                Long watchDuration = activity.getData().getWatchDuration();
                String displayLabel = getContext().getResources().getString(R.string.spent);

                // The stored duration is multiplied by 1000 before it is split into hours, minutes
                // and seconds. Each part above zero appends a plural phrase to the "spent" label,
                // and parts that are zero are left out. A null or non-positive duration hides the
                // label.
                if(watchDuration != null && watchDuration > 0){
                    int hours = FormatUtils.toHours(watchDuration * 1000);
                    int mins = FormatUtils.toMinutes(watchDuration * 1000);
                    int secs = FormatUtils.toSeconds(watchDuration * 1000);
                    if(hours > 0)
                        displayLabel = displayLabel +" "+getContext().getResources().getQuantityString(R.plurals.numberOfHour,hours,hours);
                    if(mins > 0){
                        displayLabel = displayLabel +" "+getContext().getResources().getQuantityString(R.plurals.numberOfMinute,mins,mins);
                    }
                    if(secs > 0){
                        displayLabel = displayLabel +" "+getContext().getResources().getQuantityString(R.plurals.numberOfSecond,secs,secs);
                    }

                    holder.watchDurationView.setText(displayLabel);
                    holder.watchDurationView.setVisibility(View.VISIBLE);
                } else {
                    holder.watchDurationView.setVisibility(View.GONE);
                }

                holder.titleView.setText(HtmlUtils.fromHtml(desc));
                holder.typeLabel.setText(getContext().getString(R.string.activity_watch));
                holder.thumbView.setVisibility(View.VISIBLE);

                bindThumbnail(holder, activity.getData().getContentSource(), activity.getData().getThumbnail(), holder.thumbView);
            } break;
        }



        // The handlers are replaced on every bind so that they refer to this row's current record.
        // Tapping the thumbnail calls onUserActivityRemoved and tapping the block view calls
        // onUserActivityAdded, and each call is skipped when no listener was given.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activityListener != null){
                    activityListener.onUserActivityRemoved(activity);
                }
            }
        });

        holder.blockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activityListener != null){
                    activityListener.onUserActivityAdded(activity);
                }
            }
        });

    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_activity_log,parent, false);
        return new ActivityHolder(parent,v);
    }

    /**
     * Maps the record's type string to a layout code. Every type other than the three listed is
     * treated as a watch.
     */
    int getActivityTypeCode(UserActivity data){
        String type = data.getType();
        switch (type) {
            case "SPEECH_TO_TEXT":
                return voiceSearchType;
            case "TEXT_SEARCH":
                return textSearchType;
            case "FAVORITE":
                return favoriteType;
            default:
                return watchType;
        }
    }
    public class ActivityHolder extends GroupViewHolder {


        TextView typeLabel;
        TextView descView;
        AppCompatImageView thumbView;
        TextView titleView;
        AppCompatTextView watchDurationView;

        AppCompatImageView contentTypeIcon;

        AppCompatTextView blockView;

        ActivityHolder(ViewGroup parent, View view) {
            super(parent, view);

            typeLabel = view.findViewById(R.id.activity_type);
            thumbView =  view.findViewById(R.id.thumb);
            descView = view.findViewById(R.id.desc);
            titleView = view.findViewById(R.id.title);

            watchDurationView = view.findViewById(R.id.watchDuration);

            blockView = view.findViewById(R.id.block);
            contentTypeIcon = view.findViewById(R.id.img_content_type);
        }
    }
}
