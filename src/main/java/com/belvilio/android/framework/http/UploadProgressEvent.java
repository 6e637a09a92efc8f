/*
 * Holds a count of bytes already done, starting at zero.
 */
package com.belvilio.android.framework.http;

public class UploadProgressEvent {
    public long bytesDone=0;
}
