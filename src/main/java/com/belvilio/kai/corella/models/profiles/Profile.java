/*
 * Carries one profile's settings as a plain bean with a getter and a setter per field. It
 * implements Serializable but declares no serialVersionUID, so Java derives one from the class
 * shape. Adding, removing or retyping a field therefore changes that ID, and streams written by
 * the old shape can no longer be read back.
 */
package com.belvilio.kai.corella.models.profiles;

import java.io.Serializable;

public class Profile implements Serializable {

    /**
     * The Long fields stay null until they are set, while the boolean flags default to false. A
     * caller that unboxes getTimeLimit, getId or getCountryId into a primitive long throws
     * NullPointerException on an unset profile.
     */
    private Long ageRangeId;
    private boolean allowYoutube;
    private String birthYearMonth;
    private Long countryId;
    private Long id;
    private String name;
    private String profileIconUrl;
    private boolean subscribed;
    private Long timeLimit;
    private String timezone;
    private boolean trackerOn;

    public Long getAgeRangeId() {
        return ageRangeId;
    }

    public String getBirthYearMonth() {
        return birthYearMonth;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileIconUrl() {
        return profileIconUrl;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isAllowYoutube() {
        return allowYoutube;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isTrackerOn() {
        return trackerOn;
    }

    public void setAgeRangeId(Long ageRangeId) {
        this.ageRangeId = ageRangeId;
    }

    public void setAllowYoutube(boolean allowYoutube) {
        this.allowYoutube = allowYoutube;
    }

    public void setBirthYearMonth(String birthYearMonth) {
        this.birthYearMonth = birthYearMonth;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileIconUrl(String profileIconUrl) {
        this.profileIconUrl = profileIconUrl;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setTimeLimit(Long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTrackerOn(boolean trackerOn) {
        this.trackerOn = trackerOn;
    }

}
