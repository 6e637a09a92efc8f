/*
 * Holds a title text and an image for a RecyclerView row. Both are found by id in the constructor
 * and exposed as public fields that the adapter reads and writes directly.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvilio.kai.R;

public class TitleImageViewHolder extends RecyclerView.ViewHolder {

    public TitleImageViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.item_title);
        imgeView = itemView.findViewById(R.id.item_img);
    }

    public TextView titleText;
    public AppCompatImageView imgeView;

}
