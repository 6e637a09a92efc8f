/*
 * Describes a subscription state: whether the user is subscribed, the purchase record behind it,
 * and whether the user has never subscribed.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.kai.corella.models.subscription.SubscriptionPurchaseBean;

public class SubscriptionPlanResponse {
    private boolean subscribed;
    private SubscriptionPurchaseBean subscriptionPurchaseBean;
    /**
     * Unlike subscribed, this is a boxed Boolean, so it stays null when never set, and callers
     * must check for null before unboxing.
     */
    private Boolean hasNeverSubscribed;

    public Boolean getHasNeverSubscribed() {
        return hasNeverSubscribed;
    }

    public SubscriptionPurchaseBean getSubscriptionPurchaseBean() {
        return subscriptionPurchaseBean;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setHasNeverSubscribed(Boolean hasNeverSubscribed) {
        this.hasNeverSubscribed = hasNeverSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setSubscriptionPurchaseBean(SubscriptionPurchaseBean subscriptionPurchaseBean) {
        this.subscriptionPurchaseBean = subscriptionPurchaseBean;
    }
}
