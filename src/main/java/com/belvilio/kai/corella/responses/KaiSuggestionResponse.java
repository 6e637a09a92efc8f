/*
 * Holds a list of KaiSuggestion items in searchSuggestionList; the list is stored and returned as
 * given, and is null until set.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.kai.corella.models.KaiSuggestion;

import java.util.List;

public class KaiSuggestionResponse {
    private List<KaiSuggestion> searchSuggestionList;

    public List<KaiSuggestion> getSearchSuggestionList() {
        return searchSuggestionList;
    }

    public void setSearchSuggestionList(List<KaiSuggestion> searchSuggestionList) {
        this.searchSuggestionList = searchSuggestionList;
    }
}
