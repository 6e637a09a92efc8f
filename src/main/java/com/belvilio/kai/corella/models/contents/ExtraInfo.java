/*
 * Holds a list of allowed URLs, a content URL and a not-verified flag, each with a plain getter
 * and setter and each marked for Gson with Expose.
 */
package com.belvilio.kai.corella.models.contents;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ExtraInfo implements Serializable {
    /**
     * Expose only has an effect when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation. The list is stored and returned by reference, so a
     * caller's later edits to it show through here.
     */
    @Expose
    private List<String> allowedUrls;
    @Expose
    private String contentUrl;
    @Expose
    private boolean notVerified;

    public List<String> getAllowedUrls() {
        return allowedUrls;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public boolean isNotVerified() {
        return notVerified;
    }

    public void setAllowedUrls(List<String> allowedUrls) {
        this.allowedUrls = allowedUrls;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setNotVerified(boolean notVerified) {
        this.notVerified = notVerified;
    }
}
