/*
 * Mutable holder for a user profile's age group and country strings, with plain accessors and no
 * validation or default values.
 */
package com.belvilio.kai.corella.models;

public class XUserProfile {
    private String ageGroup;
    private String country;

    public String getAgeGroup() {
        return this.ageGroup;
    }

    public String getCountry() {
        return this.country;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
