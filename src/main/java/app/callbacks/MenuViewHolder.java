/*
 * Group holder for a menu block: the constructor finds four entry views (activities, timer
 * settings, blocked content, certificates) in the item view once, and the getters return them so
 * behaviour can be attached without repeated lookups.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;

import com.belvilio.kai.R;

import app.ui.adapters.GroupViewHolder;

public class MenuViewHolder extends GroupViewHolder {
    private View activities;
    private View timerSettings;
    private View blockedContent;
    private View certificates;

    public MenuViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
        activities = itemView.findViewById(R.id.activities);
        timerSettings = itemView.findViewById(R.id.timer_settings);
        blockedContent = itemView.findViewById(R.id.blocked_content);
        certificates = itemView.findViewById(R.id.certificates);
    }

    public View getActivities() {
        return activities;
    }

    public View getBlockedContent() {
        return blockedContent;
    }

    public View getCertificates() {
        return certificates;
    }

    public View getTimerSettings() {
        return timerSettings;
    }
}
