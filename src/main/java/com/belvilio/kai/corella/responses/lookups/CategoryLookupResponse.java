/*
 * Returns its BaseLookup list as stored. GameConvoScreen's listener scans it for the first entry
 * noted convos and skips a null list.
 */
package com.belvilio.kai.corella.responses.lookups;

import com.belvilio.kai.corella.models.lookups.BaseLookup;

import java.util.ArrayList;

/**
 * The content categories.
 */
public class CategoryLookupResponse {
    private ArrayList<BaseLookup> categoryBeanList;

    public ArrayList<BaseLookup> getCategoryBeanList() {
        return categoryBeanList;
    }
}
