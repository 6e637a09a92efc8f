/*
 * Groups an array of subscription products with a flag saying whether the user has never
 * subscribed. Neither field has a default, so both getters return null until they are set.
 */
package com.belvilio.kai.corella.models.subscription;

public class SubscriptionProductBeanList {

    private SubscriptionProductBean[] subscriptionProductBeanList;
    /**
     * This is a Boolean wrapper, so it can be null as well as true or false. Testing it directly
     * in an if throws NullPointerException when it is null.
     */
    private Boolean hasNeverSubscribed;

    public Boolean getHasNeverSubscribed() {
        return hasNeverSubscribed;
    }

    public SubscriptionProductBean[] getSubscriptionProductBeanList() {
        return subscriptionProductBeanList;
    }

    public void setHasNeverSubscribed(Boolean hasNeverSubscribed) {
        this.hasNeverSubscribed = hasNeverSubscribed;
    }

    public void setSubscriptionProductBeanList(SubscriptionProductBean[] subscriptionProductBeanList) {
        this.subscriptionProductBeanList = subscriptionProductBeanList;
    }
}
