/*
 * Interface for a single-shot request: set the post type, body and name conversion, call execute,
 * then read isSuccessful and the matching outcome getter.
 */
package com.belvilio.android.framework.http;

import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;

import java.util.ArrayList;

/**
 * A request that runs once through execute and then holds its outcome: the parsed response on
 * success, otherwise validation errors, precondition errors or an error response.
 */
public interface IHttpRequest {

    void execute();

    void cancel();

    boolean isSuccessful();

    /**
     * Holds the parsed body when isSuccessful; its type depends on the request, so callers cast
     * it.
     */
    Object getResponse();

    ErrorResponse getErrorResponse();

    ArrayList<ValidationError> getValidationErrors();

    PreConditionResponse getPreConditionErrors();

    void setPostType(PostType postType);

    void setPostBody(Object postBody);

    void setCamelToLowerCaseUnderscroreConversion(boolean value);
}
