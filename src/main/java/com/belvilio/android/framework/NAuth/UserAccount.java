/*
 * Data holder for a user's account fields, serialised to and from JSON by NAuth. The constructor
 * sets every string to empty and the rating to zero, so a fresh account has no null fields.
 */
package com.belvilio.android.framework.NAuth;

/** Class for storing a detail user account. */
public class UserAccount {
    public String nameEn;
    public String nameBn;
    public String dob;
    public String nid;
    public String username;
    public String address;
    public String photo;
    public String mobile;
    public String email;
    public double rating;

    public UserAccount() {
        nameEn = "";
        nameBn = "";
        dob = "";
        nid = "";
        username = "";
        address = "";
        photo = "";
        mobile = "";
        email = "";
        rating = 0.00d;
    }
}
