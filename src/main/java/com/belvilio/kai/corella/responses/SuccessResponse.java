package com.belvilio.kai.corella.responses;

/**
 * A plain success answer, e.g. of a search history reset; callers only check its type.
 */
public class SuccessResponse {
}
