/*
 * Extends BaseResponse with one SubscriptionPlanResponse in a field named response, which holds
 * the subscribed flag and purchase details.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.android.framework.servicewrappers.models.BaseResponse;

public class CurrentSubscriptionResponse extends BaseResponse {
    private SubscriptionPlanResponse response;

    public SubscriptionPlanResponse getResponse() {
        return response;
    }

    public void setResponse(SubscriptionPlanResponse response) {
        this.response = response;
    }
}
