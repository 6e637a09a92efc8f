/*
 * Holds a Profile, which has a getter and a setter, and an int position that can only be read.
 */
package app.events;

import com.belvilio.kai.corella.models.profiles.Profile;

public class ProfileItem {

    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    private int position;

    public int getPosition() {
        return position;
    }




    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
