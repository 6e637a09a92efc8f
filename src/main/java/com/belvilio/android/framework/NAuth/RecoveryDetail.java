/*
 * Holds recovery contact fields, each initialised to an empty string.
 */
package com.belvilio.android.framework.NAuth;

public class RecoveryDetail {
    public String nid;
    public String mobile;
    public String email;

    public RecoveryDetail() {
        nid = "";
        mobile = "";
        email = "";
    }
}
