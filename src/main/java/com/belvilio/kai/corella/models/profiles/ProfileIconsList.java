/*
 * Holds one image URL string, exposed read-only; no code here assigns it.
 */
package com.belvilio.kai.corella.models.profiles;

/**
 * One avatar a profile can pick.
 */
public class ProfileIconsList {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
