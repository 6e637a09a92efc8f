/*
 * Fixed set of five audio codec constants, NONE included.
 */
package com.belvilio.kai.media.youtube;

public enum Meta$ACodec {
        MP3, AAC, VORBIS, OPUS, NONE
    }
