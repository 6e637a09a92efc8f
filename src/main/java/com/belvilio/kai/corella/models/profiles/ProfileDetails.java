/*
 * Holds an int id, a title and an int resource id, all set only by the constructor and exposed
 * through getters. No field changes after construction.
 */
package com.belvilio.kai.corella.models.profiles;

/**
 * A row of a child's details screen: id, title and icon resource.
 */
public class ProfileDetails {
    private int id;
    private String title;
    private int imgResId;

    public ProfileDetails(int id, String title, int imgResId) {
        this.id = id;
        this.title = title;
        this.imgResId = imgResId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImgResId() {
        return imgResId;
    }
}
