/*
 * Bundles a result with the error, validation and precondition details a service call can return,
 * as public mutable fields.
 */
package com.belvilio.kai.ui.viewmodels.responses;

import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;

import java.util.List;

public class ViewModelBaseResponse {
    /**
     * Typed as Object, so readers cast it to the type they expect; the constructor stores every
     * argument as given, nulls included.
     */
    public Object response;
    public ErrorResponse errorResponse;
    public List<ValidationError> validationErrors;
    public PreConditionResponse preConditionResponse;

    public ViewModelBaseResponse(Object response, ErrorResponse errorResponse, List<ValidationError> validationErrors, PreConditionResponse preConditionResponse) {
        this.response = response;
        this.errorResponse = errorResponse;
        this.validationErrors = validationErrors;
        this.preConditionResponse = preConditionResponse;
    }
}
