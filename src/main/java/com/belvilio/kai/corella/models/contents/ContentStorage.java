/*
 * Groups a list of content, a separate list of blocked content, the search parameters and a spoken
 * result. CorellaResult reads getSearchParams().getQuery() from it for search-type actions, so
 * searchParams must be set for those. The lists are kept and returned by reference without
 * copying.
 */
package com.belvilio.kai.corella.models.contents;

import java.util.List;

public class ContentStorage {
    private List<Content> blockedContentList;
    private List<Content> contentList;
    private SearchParams searchParams;
    private SpokenResult spokenResult;

    public List<Content> getBlockedContentList() {
        return blockedContentList;
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    public SpokenResult getSpokenResult() {
        return spokenResult;
    }

    public void setBlockedContentList(List<Content> blockedContentList) {
        this.blockedContentList = blockedContentList;
    }

    public void setContentList(List<Content> contentList) {
        this.contentList = contentList;
    }

    public void setSearchParams(SearchParams searchParams) {
        this.searchParams = searchParams;
    }

    public void setSpokenResult(SpokenResult spokenResult) {
        this.spokenResult = spokenResult;
    }


}
