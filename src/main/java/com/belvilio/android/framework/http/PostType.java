/*
 * Selects JSON or image-multipart encoding for a request, passed through IHttpRequest.setPostType.
 */
package com.belvilio.android.framework.http;

/**
 * How a POST body is sent; a request with no post type sends its params form-encoded.
 */
public enum PostType {
    JSON, IMAGE_MULTIPART
}
