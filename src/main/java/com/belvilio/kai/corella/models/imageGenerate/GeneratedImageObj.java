/*
 * Gson maps the JSON key url onto the single field, and only its getter reads it.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One generated image of a GenerateImageResponse.
 */
public class GeneratedImageObj {
    @Expose
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
