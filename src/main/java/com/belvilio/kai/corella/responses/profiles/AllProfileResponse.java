/*
 * Returns the stored Profile array itself, so element changes by callers affect this response.
 */
package com.belvilio.kai.corella.responses.profiles;

import com.belvilio.kai.corella.models.profiles.Profile;

/**
 * All child profiles of the account.
 */
public class AllProfileResponse {
    private Profile[] profiles;

    public Profile[] getProfiles() {
        return profiles;
    }
}
