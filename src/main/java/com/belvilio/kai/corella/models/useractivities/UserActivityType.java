/*
 * String constants naming user activity kinds (text search, watch, favorite, speech to text) and
 * two text-search subtypes, initial search and pagination, for use as type values.
 */
package com.belvilio.kai.corella.models.useractivities;

public class UserActivityType {
    public static final String USER_ACTIVITY_TEXT_SEARCH = "TEXT_SEARCH";
    public static final String USER_ACTIVITY_WATCH = "WATCH";
    public static final String USER_ACTIVITY_FAVORITE = "FAVORITE";
    public static final String TEXT_SEARCH_SUBTYPE_INITIAL_SEARCH = "TEXT";
    public static final String TEXT_SEARCH_SUBTYPE_PAGINATION = "PAGINATION";
    public static final String USER_ACTIVITY_SPEECH_TO_TEXT = "SPEECH_TO_TEXT";
}
