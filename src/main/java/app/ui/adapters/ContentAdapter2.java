/*
 * Binds Content items into list_item_content rows, choosing thumbnail, type icon and extra labels
 * by content kind. Holders are recycled, so bindContentView first resets every optional view and
 * then fills in the branch for article, video, game, convo or other content. Row and menu taps go
 * to the selection listener inherited from BaseContentAdapter, and channel taps go to the
 * inherited action listener. Row and menu taps are wired only when a selection listener was set
 * before binding.
 */
package app.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.views.CircularImageView;

import app.util.FormatUtils;

public class ContentAdapter2 extends BaseContentAdapter {

  /**
   * When false, video rows never show the channel name or image.
   */
  private boolean showChannel = true;
  /**
   * Created on the thread that builds the adapter and handed to UiHelper.debounceClick on each row
   * tap.
   */
  private Handler handler = new Handler();

  public ContentAdapter2(Activity activity) {
    super(activity,null);
  }

  public ContentAdapter2(Activity activity, boolean showChannel) {
    super(activity,null);
    this.showChannel = showChannel;
  }

  /**
   * Caches the row's subviews once per inflated layout so binding does not look them up again.
   */
  public class ContentViewHolder extends GroupViewHolder {

    private AppCompatImageView thumb;
    private TextView durationText;
    private TextView titleText;
    private TextView moderatedLabel;
    private AppCompatImageView moreButton;
    private AppCompatImageView typeIcon;
    private CircularImageView channelImage;
    private TextView channelName;
    private RoundCornerProgressBar progressBar;
    private AppCompatTextView bonusText;

    public ContentViewHolder(ViewGroup parent, View view) {
      super(parent, view);
      thumb = view.findViewById(R.id.thumb);
      durationText = view.findViewById(R.id.duration);
      titleText = view.findViewById(R.id.title);
      moderatedLabel = view.findViewById(R.id.moderated_content);
      moreButton = view.findViewById(R.id.more);
      progressBar = view.findViewById(R.id.pb_percent_watched);
      typeIcon = view.findViewById(R.id.img_content_type);
      channelImage = view.findViewById(R.id.channel_img);
      channelName = view.findViewById(R.id.channel_name);
      bonusText = view.findViewById(R.id.bonus_multiplier);
    }
  }

  private void onThumbClick(Content content, int position, View view) {
    if(actionListener != null) {
      actionListener.onContentPositionChanged(content, position);
    }
  }

  private void onChannelClick(Content content, int position, View view) {
    if(actionListener != null) {
      actionListener.onContentPositionChanged(content, position);
    }
  }

  /**
   * Runs UiHelper.debounceClick on the tapped view before reporting the selection; only reachable
   * when bindContentView wired it, which it does only if selectionListener is non-null.
   */
  private void onRowClick(Content content, int position, View view) {
    UiHelper.debounceClick(view, handler);
    selectionListener.onContentSelected(content, position);
  }

  private void onMoreClick(ContentViewHolder holder, Content content, int position, View view) {
    selectionListener.onContentClicked(holder.moreButton, content, position);
  }

  @Override
  protected void bindContentView(@NonNull GroupViewHolder holder, int position) {
    ContentViewHolder viewHolder = (ContentViewHolder) holder;
    Content item = getItem(position);
    String imageUrl = null;
    if(item.getImageUrls() != null && item.getImageUrls().size() > 0){
      imageUrl = item.getImageUrls().get(0);
    }
    // Channel views start hidden on every bind and are shown again only by the video branch below,
    // so a recycled row never keeps a previous item's channel.
    viewHolder.channelImage.setVisibility(View.GONE);
    viewHolder.channelName.setVisibility(View.GONE);

    viewHolder.titleText.setText(item.getTitle());
    // The moderated label shows for items marked safe or whose extra info is not verified; the
    // channel condition further down uses the exact opposite test.
    if(item.isSafe() || (item.getExtraInfo() != null && item.getExtraInfo().isNotVerified())) {
      viewHolder.moderatedLabel.setVisibility(View.VISIBLE);
    }else{
      viewHolder.moderatedLabel.setVisibility(View.GONE);
    }
    viewHolder.moreButton.setVisibility(View.VISIBLE);

    // Duration and bonus use INVISIBLE so they keep their layout space, while the progress bar is
    // GONE; only the video branch makes them visible.
    viewHolder.durationText.setVisibility(View.INVISIBLE);
    viewHolder.bonusText.setVisibility(View.INVISIBLE);
    viewHolder.progressBar.setVisibility(View.GONE);
    viewHolder.typeIcon.setImageResource(0);

    final String source = item.getSource();
    if (item.isArticle() && (source.equals("wiki") || source
        .equals("wolfram") || source.equals("spoken_result"))) {
      // nextInt(4) gives an index from 0 to 3, so each rebind may show a different gradient for
      // the same article.
      imageLoader.setImageResource(gradientIds[random.nextInt(gradientIds.length)], viewHolder.thumb);
      viewHolder.typeIcon.setImageResource(getIconId(textIcon));
    } else if (item.isVideo()) {
      imageLoader.loadImage(imageUrl, viewHolder.thumb, R.drawable.ic_video_placeholder);
      //show the score multiplier bonus
      if (item.bonus != null && !TextUtils.isEmpty(item.bonus.scoreMultiplier)) {
        // For a multiplier of "2" the label reads "x 2".
        viewHolder.bonusText.setText("x " + item.bonus.scoreMultiplier);
        viewHolder.bonusText.setVisibility(View.VISIBLE);
      }
      if (item.getTotalDuration() != null && item.getTotalDuration() > 0) {
        viewHolder.durationText.setText(FormatUtils.formatDuration(item.getTotalDuration()));
        viewHolder.durationText.setVisibility(View.VISIBLE);
        if (item.getPlayDuration() != null && item.getTotalDuration() > 0) {
          // Percent watched as a float: 30 played of 6000 gives 0.5, which is raised to 1 so a
          // small start still shows a sliver; 3000 of 6000 gives 50. The bar stays hidden when the
          // result is 0.
          double progress = ((double) item.getPlayDuration() * 100) / (double) item
              .getTotalDuration();
          if (progress > 0 && progress < 1) {
            progress = 1;
          }
          viewHolder.progressBar.setProgress((float)progress);
          if (progress > 0) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
          }
        }
      }else{
        // Without a positive total duration, the text comes from formatDuration(-1L) rather than
        // staying hidden.
        viewHolder.durationText.setText(FormatUtils.formatDuration(-1L));
        viewHolder.durationText.setVisibility(View.VISIBLE);
      }
      viewHolder.typeIcon.setImageResource(0);
      if(showChannel && !item.isSafe() && (item.getExtraInfo() == null || !item.getExtraInfo().isNotVerified()) &&
          !TextUtils.isEmpty(item.getChannelId()) && !TextUtils.isEmpty(item.getChannelTitle())) {
        viewHolder.channelName.setText(item.getChannelTitle());
        viewHolder.channelName.setVisibility(View.VISIBLE);
        // Clears any click handler left from an earlier bind; channel taps are only wired when a
        // channel image URL exists.
        viewHolder.channelName.setOnClickListener(null);
        if(!TextUtils.isEmpty(item.getChannelImageUrl())) {
          imageLoader.loadImage(item.getChannelImageUrl(), viewHolder.channelImage, R.drawable.circle);
          viewHolder.channelImage.setVisibility(View.VISIBLE);
          viewHolder.channelImage.setOnClickListener(v -> onThumbClick(item,position,v));
          viewHolder.channelName.setOnClickListener(v -> onChannelClick(item,position,v));
        }
      }
    } else if (item.isGame()) {
      imageLoader.loadImage(imageUrl, viewHolder.thumb, R.drawable.ic_video_placeholder);
      viewHolder.typeIcon.setImageResource(getIconId(joypadIcon));
    }else if(item.isConvo()) {
      imageLoader.loadImage(imageUrl, viewHolder.thumb, R.drawable.ic_video_placeholder);
      viewHolder.typeIcon.setImageResource(getIconId(convoIcon));
    }else{
      imageLoader.loadImage(imageUrl, viewHolder.thumb, R.drawable.ic_video_placeholder);
      viewHolder.typeIcon.setImageResource(0);
    }
    // The lambdas capture position at bind time, so these handlers report the position the row had
    // when it was last bound.
    if(selectionListener != null) {
      viewHolder.itemView.setOnClickListener(v -> onRowClick(item, position,v));
      viewHolder.moreButton.setOnClickListener(v -> onMoreClick(viewHolder, item, position, v));
    }

  }

  @Override
  protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ContentViewHolder(parent,LayoutInflater.from(getContext())
      .inflate(R.layout.list_item_content,parent,false));
  }
}
