/*
 * Wraps one PaginationParams value behind a getter and setter; it is the only data this request
 * carries.
 */
package com.belvilio.kai.corella.requests;

import com.belvilio.kai.corella.models.contents.PaginationParams;

public class FeedbackRequest {
    private PaginationParams paginationParams;

    public PaginationParams getPaginationParams() {
        return paginationParams;
    }

    public void setPaginationParams(PaginationParams paginationParams) {
        this.paginationParams = paginationParams;
    }
}
