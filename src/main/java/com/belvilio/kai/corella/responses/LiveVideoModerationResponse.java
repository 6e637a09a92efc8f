/*
 * Pairs a content id with a boolean moderation result named clean, which defaults to false until
 * set.
 */
package com.belvilio.kai.corella.responses;

public class LiveVideoModerationResponse {
    private String contentId;
    private boolean clean;

    public String getContentId() {
        return contentId;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
