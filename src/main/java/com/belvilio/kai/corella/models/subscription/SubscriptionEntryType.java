package com.belvilio.kai.corella.models.subscription;

/**
 * An entry of a subscription ValidationResponse; nothing reads its fields.
 */
public class SubscriptionEntryType {
}
