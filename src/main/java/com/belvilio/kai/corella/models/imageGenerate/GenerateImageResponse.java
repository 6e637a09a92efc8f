/*
 * Receives a response holding text content, a creation value, a list of GeneratedImageObj entries,
 * and a function name and content. It uses the same function_name and function_content keys as
 * GenerateImagePayload.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GenerateImageResponse {
    @Expose
    @SerializedName("content")
    private String content;
    /**
     * This is a boxed Integer, so an absent created key leaves null rather than zero; unboxing
     * that null, for example into an int, throws NullPointerException.
     */
    @Expose
    @SerializedName("created")
    private Integer created;
    /**
     * Null, not an empty list, when the data key is missing.
     */
    @Expose
    @SerializedName("data")
    private List<GeneratedImageObj> data;
    @Expose
    @SerializedName("function_content")
    private String functionContent;
    @Expose
    @SerializedName("function_name")
    private String functionName;

    public String getContent() {
        return content;
    }

    public Integer getCreated() {
        return created;
    }

    public List<GeneratedImageObj> getData() {
        return data;
    }

    public String getFunctionContent() {
        return functionContent;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated(Integer created) {
        this.created = created;
    }

    public void setData(List<GeneratedImageObj> data) {
        this.data = data;
    }

    public void setFunctionContent(String functionContent) {
        this.functionContent = functionContent;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }
}
