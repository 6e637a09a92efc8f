/*
 * Pairs a field name with the resource name of its message; sign-up sends "name" errors to its
 * name field and all others to the email field.
 */
package com.belvilio.android.framework.servicewrappers.models;

/**
 * One rejected field of a 412 response; errorCode names the string resource shown for it.
 */
public class ValidationError {
    public String errorField;
    public String errorCode;
}
