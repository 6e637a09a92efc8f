/*
 * Holds a single Profile that can be set; the class declares no getter.
 */
package app.events;

import com.belvilio.kai.corella.models.profiles.Profile;

public class ProfileSelector {
    private Profile profile;

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
