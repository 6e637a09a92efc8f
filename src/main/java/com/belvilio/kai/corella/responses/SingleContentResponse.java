/*
 * Wraps one Content, set either through the no-argument constructor and the setter or passed
 * directly to the second constructor.
 */
package com.belvilio.kai.corella.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilio.kai.corella.models.contents.Content;

public class SingleContentResponse {
    @SerializedName("kaiContent")
    @Expose
    private Content kaiContent;

    public SingleContentResponse() {
    }

    public Content getKaiContent() {
        return kaiContent;
    }

    public void setKaiContent(Content kaiContent) {
        this.kaiContent = kaiContent;
    }

    public SingleContentResponse(Content kaiContent) {
        this.kaiContent = kaiContent;
    }
}
