/*
 * Model for the recovery answer; ref is null when the server sends no reference.
 */
package com.belvilio.android.framework.servicewrappers.models;

import com.belvilio.android.framework.NAuth.Reference;

/**
 * Answer to a password recovery request, with the reference of the recovery step.
 */
public class RecoveryResponse {
    public Reference ref;
}
