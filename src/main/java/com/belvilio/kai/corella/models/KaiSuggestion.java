package com.belvilio.kai.corella.models;

/**
 * Suggestion compared by trimmed, case-insensitive text.
 */
public class KaiSuggestion implements  Comparable<KaiSuggestion>{
    private long profileId;
    private String text;

    static String TAG = "KaiSuggestion";

    @Override
    public boolean equals(Object obj) {
        // Assumes obj is a non-null KaiSuggestion; any other type throws ClassCastException.
        KaiSuggestion kaiSuggestion = (KaiSuggestion) obj;
        return kaiSuggestion.getText().trim().toLowerCase().equals(text.trim().toLowerCase());
    }

    public long getProfileId() {
        return this.profileId;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public int hashCode() {
        // Hashes the raw text, so suggestions that are equal only after trim or case folding can
        // hash differently.
        return text.hashCode();
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int compareTo(KaiSuggestion another) {

        new StringBuilder().append("comparing ").append(text).append(" with ").append(another.getText());

        // Returns only 0 or 1, never a negative, so it serves as an equality test rather than an
        // ordering for sorting.
        return another.getText().trim().toLowerCase().equals(this.text.trim().toLowerCase())?0:1;
    }
}
