/*
 * Wraps a RecyclerView row made of a text, an image button and a divider. The static create
 * factory finds the three views by id and hands them to the constructor. Callers then fill the
 * text through setText and attach click handling through getButton.
 */
package app.callbacks;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

public class BlockTextViewHolder extends RecyclerView.ViewHolder {

  private AppCompatTextView textView;
  private AppCompatImageButton button;
  private View divider;

  public BlockTextViewHolder(View itemView, AppCompatTextView textView,
                             AppCompatImageButton button,View divider) {
    super(itemView);
    this.textView = textView;
    this.button = button;
    this.divider = divider;
  }

  /**
   * Use this instead of the constructor when the row comes straight from inflation.
   */
  public static BlockTextViewHolder create(View itemView) {
    AppCompatTextView textView = itemView.findViewById(R.id.tv_list_item_block_text);
    AppCompatImageButton button = itemView.findViewById(R.id.btn_block_txt);
    View divider = itemView.findViewById(R.id.divider);
    return new BlockTextViewHolder(itemView, textView, button, divider);
  }

  public AppCompatImageButton getButton() {
    return button;
  }

  public void setText(String text) {
    textView.setText(text);
  }
}
