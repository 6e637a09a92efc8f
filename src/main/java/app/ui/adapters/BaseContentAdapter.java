/*
 * Shared base for adapters that list Content items. The constructor fetches the image loader from
 * the application's DI manager. Subclasses use the gradient drawables, the icon names resolved
 * through getIconId, and the two listener slots, which stay null until their setters are called.
 */
package app.ui.adapters;

import android.app.Activity;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.contents.Content;

import java.util.Random;

import app.image.ContentClickListener;
import app.image.ContentPositionListener;
import app.image.ImageLoadListener;

public abstract class BaseContentAdapter extends BaseListAdapter<Content> {

  /**
   * Four gradient backgrounds for rows without a real thumbnail; subclasses pick one at random by
   * index.
   */
  protected static int[] gradientIds = new int[]{R.drawable.ic_grad_1,R.drawable.ic_grad_2,R.drawable.ic_grad_3,R.drawable.ic_grad_4};

  protected Random random = new Random();

  protected ImageLoadListener imageLoader;

  protected ContentClickListener selectionListener;

  protected ContentPositionListener actionListener;

  protected final String playIcon = "ic_ico_play";

  protected final String joypadIcon = "ic_ico_joypad";

  protected final String textIcon = "ic_ico_text";

  protected final String convoIcon = "ic_icon_convo";

  protected final Activity activity;

  public BaseContentAdapter(Activity activity, OnItemClickListener listener) {
    super(activity, listener);
    this.activity = activity;
    imageLoader = CrazyTalkerApplication.getDIManager(activity).getImageLoader();
  }

  /**
   * Looks the drawable up by name in the app's package at run time; Android returns 0 when no
   * drawable has that name.
   */
  protected int getIconId(String icon) {
    return getContext().getResources().getIdentifier(icon, "drawable",
        getContext().getPackageName());
  }

  protected String getThumbUrl(Content item) {
    if(item.getImageUrls() != null && item.getImageUrls().size() > 0){
      return item.getImageUrls().get(0);
    }
    return null;
  }

  public void setActionListener(ContentPositionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void setSelectionListener(ContentClickListener clickListener) {
    this.selectionListener = clickListener;
  }

}
