/*
 * Model wrapping a Reference; sign-up reads ref.uri from it and does nothing when ref is null.
 */
package com.belvilio.android.framework.servicewrappers.models;

import com.belvilio.android.framework.NAuth.Reference;

/**
 * Points to the next step of a flow: the uri to load and the period in seconds to wait first.
 */
public class ReferenceResponse {
    public Reference ref;
}
