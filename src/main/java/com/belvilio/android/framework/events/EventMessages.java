package com.belvilio.android.framework.events;

/**
 * Shared string constants, so senders and receivers compare against the same value.
 */
public class EventMessages {
    // Event messages for buy requests
    public static final String BUY_REQUEST_SEND = "BuyRequest";
    public static final String BUY_REQUEST_CANCELED = "BuyReqCanceled";
}
