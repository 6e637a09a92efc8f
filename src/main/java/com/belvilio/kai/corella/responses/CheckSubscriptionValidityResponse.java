/*
 * Wraps a CheckSubscriptionValidity in a public field named response.
 */
package com.belvilio.kai.corella.responses;

public class CheckSubscriptionValidityResponse {
    public CheckSubscriptionValidity response;
}
