/*
 * Base for response models; subclasses inherit the list of validation errors from a 412 body.
 */
package com.belvilio.android.framework.servicewrappers.models;

import java.util.ArrayList;

/**
 * Base of responses that may carry validation errors; null when the server sent none.
 */
public class BaseResponse {
    public ArrayList<ValidationError> validationErrors;
}
