package com.belvilio.kai.corella.responses;

/**
 * Answer to unblocking all blocked texts; callers only check that the request succeeded.
 */
public class UnblockQueryResponse {
}
