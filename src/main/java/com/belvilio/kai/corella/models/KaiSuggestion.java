/*
 * Suggestion text tied to a profile id, where equality, hashing and ordering all use only the
 * trimmed, lower-cased text. So "Hello " and "hello" count as the same suggestion whatever their
 * profile ids.
 */
package com.belvilio.kai.corella.models;

public class KaiSuggestion implements  Comparable<KaiSuggestion>{
    private long profileId;
    private String text;

    static String TAG = "KaiSuggestion";

    @Override
    public boolean equals(Object obj) {
        // Callers must pass a KaiSuggestion, and both texts must be non-null, because the cast and
        // the trim calls run without type or null checks.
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
        // Hashes the trimmed, case-folded text, consistent with equals.
        return text.trim().toLowerCase().hashCode();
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

        // Orders by trimmed, case-folded text; returns 0 exactly when equals is true.
        return this.text.trim().toLowerCase().compareTo(another.getText().trim().toLowerCase());
    }
}
