/*
 * Write-only holder of three strings: each setter replaces one field, null included. The class has
 * no getters, so nothing in it reads the values back.
 */
package com.belvilio.kai.corella.models;

/**
 * The device, OS and OS version sent Base64-encoded as JSON in the X-User-Agent header.
 */
public class XUserAgent {
    private String device;
    private String os;
    private String version;

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
