package com.belvilio.kai.corella.responses;

/**
 * Answer to blocking a content; callers only check that the request succeeded.
 */
public class BlockResponse {
}
