package com.belvilio.android.framework.NAuth;

/**
 * Class for storing references information.
 */
public class Reference {
    /**
     * Defaults are a period of 0 and an empty uri.
     */
    public int period;
    public String uri;

    public Reference() {
        period = 0;
        uri = "";
    }
}
