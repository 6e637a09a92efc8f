/*
 * Fixed set of six video codec constants, NONE included.
 */
package com.belvilio.kai.media.youtube;

public enum Meta$VCodec {
        H263, H264, MPEG4, VP8, VP9, NONE
    }
