/*
 * Reply to a logout: a success flag and a list of ValidationError items from the service wrapper
 * framework. success defaults to false and the list to null until set.
 */
package com.belvilio.kai.corella.requests;

import com.belvilio.android.framework.servicewrappers.models.ValidationError;

import java.util.List;

public class LogoutResponse {
    private boolean success;
    private List<ValidationError> validationErrors;

    public List<ValidationError> getValidationErrors() {
        return validationErrors;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setValidationErrors(List<ValidationError> validationErrors) {
        this.validationErrors = validationErrors;
    }
}
