/*
 * Read-only record of a type string, a time string and an ActivityData payload. No code here sets
 * them, so each getter returns null until they are filled.
 */
package com.belvilio.kai.corella.models.useractivities;

/**
 * One entry of a child's activity log; type is a UserActivityType code and time an ISO date.
 */
public class UserActivity {
    private String type;
    private String time;
    private ActivityData data;

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public ActivityData getData() {
        return data;
    }
}
