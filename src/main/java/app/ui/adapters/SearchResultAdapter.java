/*
 * Pages search results into a RecyclerView and keeps a map of known content ids, so addContents
 * skips any id it already holds. Rows whose Content has a null id are padding: getItemViewType
 * reports type 2, createItemViewHolder inflates a blank layout for them, and bindItem and onClick
 * skip them. Thumbnail and menu views get this adapter as touch listener, which forwards to a
 * TouchFeedbackListener built with this adapter. onClick finds the tapped row by climbing the view
 * tree and passes the tap to itemListener. The three update methods find an item by id, change it
 * in place and notify its position so it is rebound.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.HashMap;
import java.util.List;

import app.callbacks.BlankViewHolder;
import app.callbacks.ProgressViewHolder;
import app.image.TouchFeedbackListener;
import app.util.FormatUtils;
import app.util.ScreenUtils;

public class SearchResultAdapter extends PagingAdapter<Content> implements
    View.OnClickListener, View.OnTouchListener {
  private Activity activity;

  protected OnItemClickListener itemListener;

  /**
   * Size in pixels that Glide decodes thumbnails to, read from dimension resources in the
   * constructor; both stay 0 when no activity is passed.
   */
  protected int thumbWidth;

  protected int thumbHeight;

  private TouchFeedbackListener touchHandler;

  /**
   * Set to false after the first animation, so the entry bounce plays once per adapter.
   */
  private boolean animateEntry = true;

  private String query;

  private final String playIcon = "ic_ico_play";

  private final String joypadIcon = "ic_ico_joypad";

  private final String textIcon = "ic_ico_text";

  private final String convoIcon = "ic_icon_convo";
  /**
   * So as not to register multiple onClicks on the item
   */
  private boolean clicking = false;

  /**
   * Keeps track of Ids.
   */
  private HashMap<String, String> contentIds = new HashMap<>();

  public SearchResultAdapter(RecyclerView parent, List<Content> items,
      RetryListener retryListener, final Activity activity) {
    super(parent, items, retryListener);

    //create lookup of ids
    contentIds = new HashMap<>();
    // Seeds the id map from the starting list, so items passed in here are also treated as
    // duplicates by addContents.
    for (final Content item : items) {
      if(item != null) {
        contentIds.put(item.getContentId(), item.getContentId());
      }
    }

    this.activity = activity;

    if (activity != null) {
      thumbWidth = activity.getResources().getDimensionPixelSize(
          R.dimen.search_result_item_image_width);
      thumbHeight = activity.getResources().getDimensionPixelSize(
          R.dimen.search_result_item_image_height);
    }
    // The touch handler receives the activity and this adapter; onTouch hands every touch on thumb
    // and menu views to it.
    touchHandler = new TouchFeedbackListener(activity, this);
  }

  /**
   * Place dynamics icons
   * @param view
   * @param name
   */
  private void setIconByName(ProgressViewHolder view,final String name){
    if(view.getContentTypeView() != null){
      // Resolves the drawable by name at run time; a name with no drawable yields 0, which leaves
      // the icon empty.
      int resId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
      view.getContentTypeView().setImageResource(resId);
    }
  }


  /**
   * Adds a list of contents and return number of new items added
   *
   * @param items lis of new contents
   */
  public int addContents(List<Content> items) {
    // Counts only items actually inserted; skipped duplicates and null ids do not count.
    int newItems = 0;
    for (final Content item : items) {
      //check for endcase and add accordingly
      if (getLastItem() == null) {
        //insert before the trailing item
        int offset = getItems().size() > 0 ? getItems().size() -1 : 0;
        // Each accepted item goes to size minus one, just before the current last element, so
        // order is kept: with [A, T], adding X then Y gives [A, X, T] and then [A, X, Y, T].
        if(item!= null && item.getContentId() != null && !contentIds.containsKey(item.getContentId())){
          contentIds.put(item.getContentId(),item.getContentId());
          getItems().add(offset,item);
        }else{
          continue; //skip over already present items
        }
      } else {
        // Only the first incoming item is compared with the current last item, to drop an overlap
        // between one page and the next. A last item with a null id, such as padding, never matches.
        if(newItems == 0 &&  getLastItem() != null && item != null && item.getContentId() != null && item.getContentId().equals(getLastItem().getContentId())) {
          continue;
        }
        // Items with a null id are always skipped here, and so is an id already in the map, so a
        // repeated page adds nothing.
        if(item!= null && item.getContentId() != null && !contentIds.containsKey(item.getContentId())){
          contentIds.put(item.getContentId(),item.getContentId());
          addItem(item); //add to end
        }else{
          continue; //skip over already present items
        }
      }
      newItems ++; //only increases if there is not a dupicate entry
    }
    return newItems;
  }

  /**
   * Set the safe icon if the content has changed
   * @param safe change to safe or unsafe
   * @param contentId
   */
  public void setContentSafe(final boolean safe, final String contentId) {
    // Stops at the first item with a matching id; notifyItemChanged makes the list rebind that
    // row, so the moderated label follows the new flag. An unknown id changes nothing.
    for (int i = 0; i < getItems().size(); i++) {
      final Content item = getItems().get(i);
      if (item != null && item.getContentId() != null && item.getContentId().equals(contentId)) {
        item.setSafe(safe);
        getItems().set(i, item);
        notifyItemChanged(i);
        break;
      }
    }
  }

  /**
   * Same lookup as setContentSafe: the first item with this id gets the new favorite flag and its
   * row is rebound.
   */
  public void setContentFavorite(String contentId, boolean favorite) {
    for (int i = 0; i < getItems().size(); i++) {
      final Content item = getItems().get(i);
      if (item != null && item.getContentId() != null && item.getContentId().equals(contentId)) {
        item.setFavorite(favorite);
        getItems().set(i, item);
        notifyItemChanged(i);
        break;
      }
    }
  }

  /***
   * Updates progress on the given item
   *
   * @param contentId we need to find the item using this
   * @param totalDuration
   * @param playDuration
   */
  public void updatePlayProgress(String contentId, Long totalDuration, Long playDuration) {
    // The new durations reach the row on rebind, where bindItem recomputes the duration text and
    // the percent-watched bar from them.
    for (int i = 0; i < getItems().size(); i++) {
      final Content item = getItems().get(i);
      if (item != null && item.getContentId() != null && item.getContentId().equals(contentId)) {
        item.setPlayDuration(playDuration);
        item.setTotalDuration(totalDuration);
        getItems().set(i, item);
        notifyItemChanged(i);
        break;
      }
    }
  }


  /**
   * Empties both the list and the id map, so items seen before can be added again by addContents.
   */
  public void clearItems() {
    if (getItems() != null) {
      getItems().clear();
      notifyDataSetChanged();
    }
    if (contentIds != null) {
      contentIds.clear();
    }
  }

  /**
   * Animates the entry of the row
   *
   * @param parent
   */
  public void playEntryAnimation(ViewGroup parent) {
    if (animateEntry) {
      // Animates the parent RecyclerView, not a single row; setFillAfter(false) drops the
      // animation's end state once it finishes.
      Animation bounceAnim = AnimationUtils
          .loadAnimation(parent.getContext(), R.anim.bounce);
      bounceAnim.setInterpolator(new OvershootInterpolator());
      bounceAnim.setFillAfter(false);
      parent.setAnimation(bounceAnim);
      animateEntry = false;
    }
  }

  public String getQuery() {
    return query;
  }

  /**
   * Finds the view of the row
   *
   * @param view
   * @return
   */
  public View getRowView(View view) {
    // Assumes the tapped view sits exactly three levels below the row's root view; onClick passes
    // the result to getPosition.
    return (View) view.getParent().getParent().getParent();
  }

  /**
   * Same climb as getRowView; onClick uses it for taps on the thumbnail.
   */
  public View getThumbRowView(View view) {
    return (View) view.getParent().getParent().getParent();
  }

  public PaddingMarker getPaddingMarker() {
    return null;
  }

  /**
   * Remove the content if present in the list
   * @param contentId
   */
  public void removeContent(final String contentId){
    // Only the first matching item is removed; its id also leaves the map, so the same content can
    // be added again later.
    for (final Content item : getItems()) {
      if (item != null && item.getContentId() != null && item.getContentId().equals(contentId)) {
        if(contentIds.containsKey(item.getContentId())){
          contentIds.remove(item.getContentId());
        }
        removeItem(item);
        notifyDataSetChanged();
        break;
      }
    }

  }


  public void setQuery(String query) {
    this.query = query;
  }

  /**
   * Listens for taps on playback items.
   */
  public interface OnItemClickListener {

    /**
     * Fired when a tap occurs on the more icon.
     */
    void onItemMenu(View view, int position, ProgressViewHolder holder);

    /**
     * Fired when the item is tapped.
     */
    void onItemClick(View view, int position, ProgressViewHolder holder);
  }

  public interface PaddingMarker {

  }

  /**
   * Clears the click lock, so taps on the list are handled again.
   */
  public void resetState() {
    clicking = false;
  }

  public void setItemListener(OnItemClickListener listener) {
    this.itemListener = listener;
  }


  @Override
  public int getItemViewType(int position) {
    // Type 0 is a normal result and type 2 a padding row, told apart by whether the item has a
    // content id; a null item or a null list falls back to the parent's type.
    if(getItems() != null){
      Content content = getItems().get(position);
      if(content != null){
        return content.getContentId() != null ? 0 : 2;
      }else{
        return super.getItemViewType(position);
      }
    } else{
      return super.getItemViewType(position);
    }

  }


  @Override
  public void onClick(View view) {
    // The clicking flag blocks a second tap while one is being handled; resetState also clears it.
    if (clicking) {
      return;
    }
    clicking = true;
    //find row
    final View row;
    if (view.getId() == R.id.thumb) {
      row = getThumbRowView(view);
    } else {
      row = getRowView(view);
    }
    // The inherited getPosition turns the row found above into an adapter position.
    final int position = getPosition(row);

    //deal with padding differently
    if (getItemViewType(position) == 2) {
      return;
    }

    if (itemListener != null) {
      // The holder is read from a tag on the tapped view under R.id.view_holder_tag.
      ProgressViewHolder holder = (ProgressViewHolder) view
          .getTag(R.id.view_holder_tag);

      // A tap on the thumbnail or on any other view opens the item; only the more view opens the
      // menu.
      if (view.getId() == R.id.thumb) {
        itemListener.onItemClick(view, position, holder);
      } else if (view.getId() == R.id.more) {
        itemListener.onItemMenu(view, position, holder);
      } else {
        itemListener.onItemClick(view, position, holder);
      }
      //reset animation
      row.clearAnimation();
    }
    clicking = false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return touchHandler.onTouch(v, event);
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder holder,
      int position) {

    // Padding rows have nothing to bind.
    if (getItemViewType(position) == 2) {
      return;
    }

    //bind data
    Content item = getItem(position);

    ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
    //moderationed?
    if (item.isSafe() || (item.getExtraInfo() != null && item.getExtraInfo().isNotVerified())) {
      viewHolder.showModerated();
    } else {
      viewHolder.hideModerated();
    }
    if(viewHolder.getMoreView() != null) {
      viewHolder.getMoreView().setVisibility(View.VISIBLE);
    }
    viewHolder.setTitle(item.getTitle());
    String imageUrl = "";
    // Without an image URL, the thumbnail's pending Glide request is cleared and its drawable
    // removed, so a recycled row does not show an earlier item's picture; the empty URL still goes
    // to Glide below.
    if(item.getImageUrls() != null && item.getImageUrls().size() > 0){
      imageUrl=item.getImageUrls().get(0);
    }else{
      //clear glide
      Glide.clear(viewHolder.getThumbView());
      //clear thumbnail
      viewHolder.getThumbView().setImageDrawable(null);
    }

    // Duration and progress start hidden on each bind; only the video branch shows them again.
    viewHolder.hideDuration();
    viewHolder.hideProgress();

    final String source = item.getSource();
    if (item.isArticle() && (source.equals("wiki") || source
        .equals("wolfram") || source.equals("spoken_result"))) {
      viewHolder.getThumbView().setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Picks one of the ic_grad_ drawables by building its name from ScreenUtils.randomInRange(1,
      // 4) and resolving it at run time.
      String gradientDrawable = "ic_grad_" + ScreenUtils.randomInRange(1, 4);
      int resId = activity.getResources().getIdentifier(gradientDrawable, "drawable", activity.getPackageName());
      viewHolder.getThumbView().setImageResource(resId);
      setIconByName(viewHolder,textIcon);
    } else if (item.isVideo()) {
      // Loads at thumbWidth by thumbHeight, centre-cropped with a cross-fade, and caches the
      // downloaded source on disk. The listener returns false from both callbacks, so Glide still
      // handles errors and sets the image itself.
      Glide.with(activity)
          .load(imageUrl)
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
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .placeholder(R.color.video_caption_background)
          .override(thumbWidth, thumbHeight)
          .crossFade()
          .centerCrop()
          .into(viewHolder.getThumbView());

      if (item.getTotalDuration() != null && item.getTotalDuration() > 0) {
        viewHolder.setDuration(FormatUtils.formatDuration(item.getTotalDuration()));
        viewHolder.showDuration();
        //media progress
        if (item.getPlayDuration() != null && item.getTotalDuration() > 0) {
          // Percent watched, truncated to an int for the bar: 30 of 6000 gives 0.5, which is
          // raised to 1 so a started item still shows; 2995 of 6000 gives 49.9, which is shown as
          // 49.
          double progress = ((double) item.getPlayDuration() * 100) / (double) item
              .getTotalDuration();
          if (progress > 0 && progress < 1) {
            progress = 1;
          }
          viewHolder.setProgress((int) progress);
          if (progress > 0) {
            viewHolder.showProgress();
          }
        }
      }
      setIconByName(viewHolder,playIcon);
    } else if (item.isGame()) {
      // Same Glide setup as the video branch, with the joypad icon and no duration.
      Glide.with(activity)
          .load(imageUrl)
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
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .placeholder(R.color.video_caption_background)
          .override(thumbWidth, thumbHeight)
          .crossFade()
          .centerCrop()
          .into(viewHolder.getThumbView());
      setIconByName(viewHolder,joypadIcon);
    }else if(item.isConvo()) {
      // Convo rows set their icon before loading, with the same Glide setup as the other branches.
      setIconByName(viewHolder, convoIcon);
      Glide.with(activity)
          .load(imageUrl)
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
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .placeholder(R.color.video_caption_background)
          .override(thumbWidth, thumbHeight)
          .crossFade()
          .centerCrop()
          .into(viewHolder.getThumbView());
    }else{

      Glide.with(activity)
          .load(imageUrl)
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
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .placeholder(R.color.video_caption_background)
          .override(thumbWidth, thumbHeight)
          .crossFade()
          .centerCrop()
          .into(viewHolder.getThumbView());

      // Other kinds get the same thumbnail load and a cleared type icon.
      viewHolder.getContentTypeView().setImageResource(0);
    }

    boolean isHighlightable = false;
    String query = getQuery();

    if (query != null && !query.isEmpty()) {
      isHighlightable = query.equals(item.getContentId());
    }


  }

  @Override
  public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
      int type) {

    //padding row
    if (type == 2) {
      // Padding rows get a blank holder with no listeners and no entry animation.
      View paddingView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_padding, parent, false);
      return BlankViewHolder.create(paddingView);
    } else {

      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_search_result, parent, false);

      // The first normal row created triggers the one-time entry bounce on the list.
      playEntryAnimation(parent);
      // Touches on the thumbnail and the more view go to onTouch, which forwards them to the touch
      // handler.
      view.findViewById(R.id.thumb).setOnTouchListener(this);
      view.findViewById(R.id.more).setOnTouchListener(this);
      return ProgressViewHolder.create(view);

    }
  }

}
