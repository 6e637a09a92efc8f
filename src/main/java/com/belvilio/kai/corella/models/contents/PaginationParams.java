/*
 * Carries a URL plus next-page and previous-page tokens, each token a map of string keys to string
 * values; SearchParams holds one of these next to a PaginationDirection.
 */
package com.belvilio.kai.corella.models.contents;

import java.io.Serializable;
import java.util.Map;

public class PaginationParams implements Serializable {
    /**
     * Null until set; the getter returns the stored map itself.
     */
    private Map<String, String> nextPageToken;
    private Map<String, String> prevPageToken;
    private String url;

    public Map<String, String> getNextPageToken() {
        return nextPageToken;
    }

    public Map<String, String> getPrevPageToken() {
        return prevPageToken;
    }

    public String getUrl() {
        return url;
    }

    public void setNextPageToken(Map<String, String> nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setPrevPageToken(Map<String, String> prevPageToken) {
        this.prevPageToken = prevPageToken;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
