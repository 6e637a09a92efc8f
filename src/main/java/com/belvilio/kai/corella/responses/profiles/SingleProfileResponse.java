/*
 * Holds one Profile reference, returned as is, and null until set.
 */
package com.belvilio.kai.corella.responses.profiles;

import com.belvilio.kai.corella.models.profiles.Profile;

/**
 * One child profile, e.g. after creating or updating it.
 */
public class SingleProfileResponse {
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
