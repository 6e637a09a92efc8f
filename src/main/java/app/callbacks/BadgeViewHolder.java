/*
 * Holds the four views of an earned-badge row, found by id once in the constructor, so the group
 * adapter can fill them through the getters without further lookups. An id that is missing from
 * the inflated layout leaves its field null.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvilio.kai.R;

import app.ui.adapters.GroupViewHolder;

public class BadgeViewHolder extends GroupViewHolder {

    private AppCompatTextView badgeName;
    private ImageView badgeImage;
    private Button certificateButton;
    private AppCompatTextView pointsText;

    /**
     * The parent and view go to GroupViewHolder first, and every lookup searches only inside this
     * row's view.
     */
    public BadgeViewHolder(ViewGroup parent, View view) {
        super(parent, view);
        badgeName = view.findViewById(R.id.badge_name);
        badgeImage = view.findViewById(R.id.img);
        certificateButton = view.findViewById(R.id.certificate_view_btn);
        pointsText = view.findViewById(R.id.points_txt);
    }

    public AppCompatTextView getBadgeName() {
        return badgeName;
    }

    public Button getCertificateButton() {
        return certificateButton;
    }

    public ImageView getBadgeImage() {
        return badgeImage;
    }

    public AppCompatTextView getPointsText() {
        return pointsText;
    }
}
