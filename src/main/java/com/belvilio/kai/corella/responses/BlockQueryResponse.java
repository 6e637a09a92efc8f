/*
 * Extends BaseResponse with an id, a text and a boolean field named response, each with a plain
 * getter and setter; the boolean defaults to false.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.android.framework.servicewrappers.models.BaseResponse;

public class BlockQueryResponse extends BaseResponse {
    private String id;
    private boolean response;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isResponse() {
        return response;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public void setText(String text) {
        this.text = text;
    }
}
