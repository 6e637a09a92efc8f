/*
 * Body model for a precondition failure that carries a message code instead of field errors.
 */
package com.belvilio.android.framework.servicewrappers.models;

/**
 * A 412 body without validation errors; msg is a code such as "LIMIT-EXCEEDED".
 */
public class PreConditionResponse {
    public String msg;
}
