/*
 * Shows Content items as rows with a round avatar and a title. Each bind first looks up the avatar
 * in an in-memory LRU cache keyed by content id. On a miss it asks the application's DI-provided
 * image loader for the item's first image URL. The loaded bitmap is applied only if the avatar's
 * tag still holds the same content id, so a recycled row never shows another item's image.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.ui.utils.RequestDispatcher;

import app.image.BitmapListener;
import app.image.ImageLoadListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Random;

public class ConversationAdapter extends BaseListAdapter<Content> {
    private final RequestDispatcher asyncHelper;
    private final Activity activity;
    private Handler handler;
    /**
     * The cache budget is an eighth of the maximum heap in kilobytes; a 256 MB heap gives 262144
     * KB, so 32768 KB.
     */
    final int maxCacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxCacheKb / 8;
    private Random random = new Random();

    private LruCache<String, Bitmap> bitmapCache;
    private ImageLoadListener imageLoader;

    public ConversationAdapter(Activity activity, OnItemClickListener listener) {
        super(activity, listener);
        this.activity = activity;

        handler = new Handler();
        asyncHelper = new RequestDispatcher(handler);

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        imageLoader =  CrazyTalkerApplication.getDIManager(activity).getImageLoader();
    }

    /**
     * Returns the first image URL, or null when the list is null or empty; that null is passed to
     * the loader unchanged.
     */
    private String getImageUrl(Content content) {
        if (content.getImageUrls() != null && content.getImageUrls().size() > 0) {
            return content.getImageUrls().get(0);
        }
        return null;
    }

    /**
     * The tag is set before any load starts so the callback can detect that the holder was rebound
     * to another item.
     */
    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, int position) {
        final ConversationViewHolder cvh = (ConversationViewHolder) holder;
        final Content content = getItem(position);
        cvh.avatar.setTag(content.getContentId());

        Bitmap bitmap = bitmapCache.get(content.getContentId());
        if (bitmap == null) {
            imageLoader.loadBitmap(getImageUrl(content), R.color.video_caption_background, new BitmapListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (content.getContentId().equals(cvh.avatar.getTag())) {
                        // A bitmap already cached under this id is preferred over the one just
                        // delivered.
                        Bitmap finalBitmap = bitmapCache.get(content.getContentId());
                        if (finalBitmap != null) {
                            cvh.avatar.setImageBitmap(finalBitmap);
                        } else {
                            cvh.avatar.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onBitmapFailed() {

                }

            });
        } else {
            cvh.avatar.setImageBitmap(bitmap);
        }

        cvh.topicText.setText(content.getTitle());
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConversationViewHolder(parent, LayoutInflater.from(getContext()).inflate(R.layout.list_item_convesation, parent, false));
    }

    private class ConversationViewHolder extends GroupViewHolder {
        private CircleImageView avatar;
        private TextView topicText;

        public ConversationViewHolder(ViewGroup parent, View itemView) {
            super(parent, itemView);
            avatar = itemView.findViewById(R.id.convoImage);
            topicText = itemView.findViewById(R.id.convoTopicItem);
        }

    }
}
