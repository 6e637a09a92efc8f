/*
 * Mutable holder for one Profile, read and written through a getter and a setter; it starts as
 * null.
 */
package app.events;

import com.belvilio.kai.corella.models.profiles.Profile;

public class ProfileStore {
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
