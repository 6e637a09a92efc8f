/*
 * Wraps a list of ProfileIconsList entries, each carrying one image URL, and returns that list
 * uncopied.
 */
package com.belvilio.kai.corella.responses.profiles;

import com.belvilio.kai.corella.models.profiles.ProfileIconsList;

import java.util.List;

/**
 * The avatars a profile can pick from.
 */
public class ProfileIconListResponse {
    private List<ProfileIconsList> profileIconsList;

    public List<ProfileIconsList> getProfileIconsList() {
        return profileIconsList;
    }
}
