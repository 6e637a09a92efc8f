/*
 * Callback pair that is told when a user activity is added or removed.
 */
package app.image;

import com.belvilio.kai.corella.models.useractivities.UserActivity;

@SuppressWarnings("unused")
public interface UserActivityListener {
    public void onUserActivityAdded(UserActivity userActivity);

    void onUserActivityRemoved(UserActivity userActivity);
}
