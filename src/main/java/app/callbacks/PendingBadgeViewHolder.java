/*
 * Holds the views of a badge row that is still pending: name, image, pending points and points
 * text. Each is found by id once in the constructor and handed out through a getter for the group
 * adapter to fill. It differs from BadgeViewHolder by having a pending-points text where that
 * class has a certificate button.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;

import app.ui.adapters.GroupViewHolder;

public class PendingBadgeViewHolder extends GroupViewHolder {

    private AppCompatTextView badgeName;
    private ImageView badgeImage;
    private AppCompatTextView pendingPointsText;
    private AppCompatTextView pointsText;

    public PendingBadgeViewHolder(ViewGroup parent, View view) {
        super(parent, view);
        badgeName = view.findViewById(R.id.badge_name);
        badgeImage = view.findViewById(R.id.img);
        pendingPointsText = view.findViewById(R.id.pending_point_txt);
        pointsText = view.findViewById(R.id.points_txt);
    }

    public AppCompatTextView getBadgeName() {
        return badgeName;
    }

    public ImageView getBadgeImage() {
        return badgeImage;
    }

    public AppCompatTextView getPendingPointsText() {
        return pendingPointsText;
    }

    public AppCompatTextView getPointsText() {
        return pointsText;
    }
}
