package com.belvilio.kai.corella.responses;

/**
 * Answer to unblocking a content; callers only check that the request succeeded.
 */
public class UnblockResponse {
}
