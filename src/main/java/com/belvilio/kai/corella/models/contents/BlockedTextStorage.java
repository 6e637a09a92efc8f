/*
 * Groups a list of blocked-text entries with a SearchParams object. Both are plain mutable fields,
 * and the list is stored and returned as the same reference without copying.
 */
package com.belvilio.kai.corella.models.contents;

import java.util.List;

public class BlockedTextStorage {
    private List<BlockedTextContent> blockedTextList;
    private SearchParams searchParams;

    public List<BlockedTextContent> getBlockedTextList() {
        return blockedTextList;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    public void setBlockedTextList(List<BlockedTextContent> blockedTextList) {
        this.blockedTextList = blockedTextList;
    }

    public void setSearchParams(SearchParams searchParams) {
        this.searchParams = searchParams;
    }
}
