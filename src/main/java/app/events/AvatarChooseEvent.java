/*
 * Holds the icon given to the constructor; there is no setter, so it is only read afterwards.
 */
package app.events;

import com.belvilio.kai.corella.models.profiles.ProfileIconsList;

/**
 * Otto event posted when an avatar is chosen; it carries the chosen icon.
 */
public class AvatarChooseEvent {

    private ProfileIconsList icon;

    public AvatarChooseEvent(ProfileIconsList icon) {
        this.icon = icon;
    }

    public ProfileIconsList getIcon() {
        return icon;
    }
}
