/*
 * Holds a RecyclerView row with a title, a thumbnail and a tick marker. The private constructor
 * forces creation through create, which finds the views by id. Callers then set the title, load an
 * image into the thumbnail through getThumbView, and toggle the tick with showTick and hideTick.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

  private TextView titleView;
  private AppCompatImageView thumbView;
  private AppCompatImageView moreView;
  private AppCompatImageView tickView;

  private ItemViewHolder(View itemView, TextView titleView, AppCompatImageView thumbView,
      AppCompatImageView moreView, AppCompatImageView tickView) {
    super(itemView);
    this.titleView = titleView;
    this.thumbView = thumbView;
    this.moreView = moreView;
    this.tickView = tickView;
  }

  public static ItemViewHolder create(View itemView) {
    TextView titleView = itemView.findViewById(R.id.title);
    AppCompatImageView thumbView = itemView.findViewById(com.belvilio.kai.R.id.thumb);
    AppCompatImageView moreView = itemView.findViewById(com.belvilio.kai.R.id.more);
    AppCompatImageView tickView = itemView.findViewById(com.belvilio.kai.R.id.tick);
    return new ItemViewHolder(itemView, titleView, thumbView, moreView, tickView);
  }

  public ImageView getThumbView() {
    return thumbView;
  }

  /**
   * INVISIBLE rather than GONE keeps the tick's space, so the row layout does not shift when the
   * tick toggles.
   */
  public void hideTick() {
    tickView.setVisibility(View.INVISIBLE);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void showTick() {
    tickView.setVisibility(View.VISIBLE);
  }
}
