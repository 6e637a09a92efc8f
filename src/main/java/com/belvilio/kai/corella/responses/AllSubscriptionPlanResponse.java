/*
 * Wraps a single SubscriptionProductBeanList in a field named response, so the list sits one level
 * down under that key.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.kai.corella.models.subscription.SubscriptionProductBeanList;

public class AllSubscriptionPlanResponse {
    private SubscriptionProductBeanList response;

    public SubscriptionProductBeanList getResponse() {
        return response;
    }

    public void setResponse(SubscriptionProductBeanList response) {
        this.response = response;
    }
}
