/*
 * Shows Content items with two row layouts. An item whose id is "randContent" gets a card with a
 * play button, and every other item gets a thumbnail card. Both holders pass clicks through
 * UiHelper.debounceClick with the constructor's handler and then to the ContentClickListener.
 * Thumbnails come from the image loader taken from the application DI manager. Articles from wiki,
 * wolfram or spoken_result get a random gradient, and everything else loads its first image URL
 * over a placeholder. removeContent reorders the list so the given item sits at index 1.
 */
package app.learning;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.ui.utils.UiHelper;

import java.util.Random;

import app.image.BitmapListener;

import app.ui.adapters.GroupViewHolder;

import app.image.ImageLoadListener;

import app.ui.adapters.BaseListAdapter;

public class LearningContentAdapter extends BaseListAdapter<Content> {
    /**
     * A gradient is picked at random on each bind, so a rebound article row may show a different
     * gradient.
     */
    protected static int[] gradientDrawables = new int[]{
            R.drawable.ic_grad_1,
            R.drawable.ic_grad_2,
            R.drawable.ic_grad_3,
            R.drawable.ic_grad_4
    };

    protected ImageLoadListener imageLoader;
    private final ContentClickListener contentListener;
    protected Random random = new Random();
    private Handler handler;

    public LearningContentAdapter(Activity context, Handler handler, ContentClickListener listener) {
        super(context,  null);

        this.contentListener = listener;
        this.handler = handler;
        this.imageLoader = CrazyTalkerApplication.getDIManager(context).getImageLoader();
    }

    @Override
    protected int getCustomViewType(int position) {
        Content content = getItem(position);

        if(content.getId() != null && content.getId().equals("randContent"))
            return 5;
        else
            return super.getCustomViewType(position);
    }

    /**
     * Matches by contentId, not id, and returns the first match or -1. A null contentId on the
     * argument never matches.
     */
    private int indexOfContent(Content content) {
        for(int i=0;i<getItemCount();i++) {
            Content item = getItem(i);

            if(item != null && item.getContentId() != null && item.getContentId().equals(content.getContentId())) {
                return i;
            }
        }

        return -1;
    }

    // Moves the given content to position 1, inserting it there if it is not yet in the list.
    public void removeContent(Content content) {
        // Each pass removes the current copy before inserting at index 1, so the list ends with
        // exactly one copy there. If the item is absent, the first pass adds it and the count
        // grows by one. On an empty list the body never runs, so nothing is inserted.
        for(int i=0;i<getItemCount();i++) {
            int index = indexOfContent(content);

            if(index >= 0) {
                this.removeAt(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, getItemCount());
            }

            insert(1, content);

            // This redraws the whole list on every pass, after the fine-grained notifications
            // above.
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, int position) {
        // A holder of any other type is left unbound.
        if(holder instanceof PathViewHolder)
            ((PathViewHolder)holder).bind(getItem(position));
        else if(holder instanceof  RandomViewHolder)
            ((RandomViewHolder)holder).bind(getItem(position));
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type other than 5, including any defined by the base class, gets the path
        // layout.
        if(viewType == 5)
            return new RandomViewHolder(parent, LayoutInflater.from(getContext()).inflate(R.layout.list_item_learning_random, parent, false));
        else
            return new PathViewHolder(parent, LayoutInflater.from(getContext()).inflate(R.layout.list_item_learning_path, parent, false));
    }

    public interface ContentClickListener {
        void onContentClick(Content model);
    }

    public class PathViewHolder extends GroupViewHolder {
        MaterialCardView strokeCard;
        ShapeableImageView thumbImage;
        Context context;

        PathViewHolder(ViewGroup parent, View view) {
            super(parent, view);

            this.context = parent.getContext();
            this.strokeCard = view.findViewById(R.id.strokeBackgroundCard);
            this.thumbImage = view.findViewById(R.id.learningPathThumbImageView);
        }

        private void onCardClicked(Content content, View view) {
            // The handler passed at construction goes to debounceClick before the listener is
            // told.
            UiHelper.debounceClick(view, handler);

            contentListener.onContentClick(content);
        }

        void bind(Content content) {
            String url = null;

            // A null or empty URL list leaves url null, and that null is still passed to
            // loadBitmap.
            if(content.getImageUrls() != null && content.getImageUrls().size() > 0)
                url = content.getImageUrls().get(0);

            // For articles, getSource is called without a null check, so an article must have a
            // non-null source or this throws.
            if(content.isArticle() && (content.getSource().equals("wiki") || content.getSource().equals("wolfram") || content.getSource().equals("spoken_result"))) {
                imageLoader.setImageResource(gradientDrawables[random.nextInt(gradientDrawables.length)], this.thumbImage);
            }
            else {
                // Setting the placeholder at once stops a recycled view from showing the previous
                // item's bitmap while the load runs.
                this.thumbImage.setImageResource(R.drawable.ic_video_placeholder);

                imageLoader.loadBitmap(url, R.drawable.ic_video_placeholder, new BitmapListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // On success the stroke card is hidden, and on failure it is shown again.
                        // This resets any state left by an earlier bind.
                        thumbImage.setImageBitmap(bitmap);
                        strokeCard.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBitmapFailed() {
                        thumbImage.setImageResource(R.drawable.ic_video_placeholder);
                        strokeCard.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The click listener is replaced on each bind, so a recycled view reports its current
            // content.
            thumbImage.setOnClickListener(v -> onCardClicked(content, v));
        }
    }

    public class RandomViewHolder extends GroupViewHolder {
        AppCompatImageView randomBgImage, playImage;

        RandomViewHolder(ViewGroup parent, View view) {
            super(parent, view);

            this.randomBgImage = view.findViewById(R.id.randomBgImageView);
            this.playImage = view.findViewById(R.id.playImageView);
        }

        private void onPlayClicked(Content content, View view) {
            UiHelper.debounceClick(view, handler);

            contentListener.onContentClick(content);
        }

        void bind(Content content) {
            // Only the click is wired here, and the card's images come from the layout.
            playImage.setOnClickListener(v -> onPlayClicked(content, v));
        }
    }
}
