/*
 * Public fields for a subscription status flag and a numeric status code.
 */
package com.belvilio.kai.corella.responses;

public class CheckSubscriptionValidity {
    public boolean subscriptionStatus;
    public int subscriptionStatusCode;
}
