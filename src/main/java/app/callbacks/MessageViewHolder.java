/*
 * Holds a message row for a RecyclerView, with user, message and date text views found by id in
 * create and passed to a private constructor. Setters exist here only for the message and the
 * date.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {

  private TextView userText;
  private TextView messageText;
  private TextView dateText;

  private MessageViewHolder(View itemView, TextView userText, TextView messageText,
      TextView dateText) {
    super(itemView);
    this.userText = userText;
    this.messageText = messageText;
    this.dateText = dateText;
  }

  public static MessageViewHolder create(View itemView) {
    TextView messageText = itemView.findViewById(R.id.message);
    TextView userText = itemView.findViewById(R.id.user);
    TextView dateText = itemView.findViewById(R.id.date);
    // The arguments follow the constructor's order, user first, even though the lookups above run
    // message first.
    return new MessageViewHolder(itemView, userText, messageText, dateText);
  }

  public void setDate(String date) {
    dateText.setText(date);
  }

  public void setMessage(String text) {
    messageText.setText(text);
  }
}
