/*
 * Bundles what a search request carries: query text, channel, region, allowed domains, source, the
 * previous question and answer, and pagination state made of a PaginationDirection and a
 * PaginationParams. Every field is null until its setter runs. The object is Java-serializable as
 * a whole as long as the list and maps put into it are serializable.
 */
package com.belvilio.kai.corella.models.contents;

import java.io.Serializable;
import java.util.List;

public class SearchParams implements Serializable {
    private String channelId;
    /**
     * Null when never set, which is a separate state from PaginationDirection.none.
     */
    private PaginationDirection paginationDirection;
    private PaginationParams paginationParams;
    private String prevAnswer;
    private String prevQuestion;
    private String query;
    private String regionCode;
    /**
     * Stored and returned by reference, so later changes to the passed list are visible through
     * getSearchDomains.
     */
    private List<String> searchDomains;
    private String source;

    public String getChannelId() {
        return channelId;
    }

    public PaginationDirection getPaginationDirection() {
        return paginationDirection;
    }

    public PaginationParams getPaginationParams() {
        return paginationParams;
    }

    public String getPrevAnswer() {
        return prevAnswer;
    }

    public String getPrevQuestion() {
        return prevQuestion;
    }

    public String getQuery() {
        return query;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public List<String> getSearchDomains() {
        return searchDomains;
    }

    public String getSource() {
        return source;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPaginationDirection(PaginationDirection paginationDirection) {
        this.paginationDirection = paginationDirection;
    }

    public void setPaginationParams(PaginationParams paginationParams) {
        this.paginationParams = paginationParams;
    }

    public void setPrevAnswer(String prevAnswer) {
        this.prevAnswer = prevAnswer;
    }

    public void setPrevQuestion(String prevQuestion) {
        this.prevQuestion = prevQuestion;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setSearchDomains(List<String> searchDomains) {
        this.searchDomains = searchDomains;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
