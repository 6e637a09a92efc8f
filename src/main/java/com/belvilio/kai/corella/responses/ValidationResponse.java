/*
 * Holds an array of SubscriptionEntryType values in entry; the setter and getter store and return
 * the same array, not a copy.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.kai.corella.models.subscription.SubscriptionEntryType;

public class ValidationResponse {
    private SubscriptionEntryType[] entry;

    public SubscriptionEntryType[] getEntry() {
        return entry;
    }

    public void setEntry(SubscriptionEntryType[] entry) {
        this.entry = entry;
    }
}
