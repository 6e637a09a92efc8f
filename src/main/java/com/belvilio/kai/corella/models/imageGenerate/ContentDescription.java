/*
 * Describes a content setup exchanged as JSON with snake_case keys: model, message revision,
 * system message, background image, JSON URL, and lists of functions and animations. The no-arg
 * constructor and the two list getters give defaults, so callers see empty values instead of null
 * for the background image, JSON URL and both lists when those values are absent.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class ContentDescription {
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("msg_revision")
    private String msgRevision;
    @Expose
    @SerializedName("sys_msg")
    private String sysMsg;
    @Expose
    @SerializedName("bg_image")
    private String bgImage;
    @Expose
    @SerializedName("functions")
    private List<String> functions;
    @Expose
    @SerializedName("animations")
    private List<String> animations;
    @Expose
    @SerializedName("json_url")
    private String jsonUrl;

    /**
     * Gson runs this constructor before filling fields, so a JSON object lacking bg_image or
     * json_url leaves them as empty strings. model, msgRevision and sysMsg get no default and stay
     * null.
     */
    public ContentDescription() {
        this.bgImage = "";
        this.jsonUrl = "";
    }

    /**
     * Returns an immutable empty list when no animations were set, so adding to the result throws
     * UnsupportedOperationException. Once a list is set, that same list object is returned.
     * getFunctions works the same way.
     */
    public List<String> getAnimations() {
        return animations == null ? Collections.emptyList() : animations;
    }

    public String getBgImage() {
        return bgImage;
    }

    public List<String> getFunctions() {
        return functions == null ? Collections.emptyList() : functions;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getModel() {
        return model;
    }

    public String getMsgRevision() {
        return msgRevision;
    }

    public String getSysMsg() {
        return sysMsg;
    }

    public void setAnimations(List<String> animations) {
        this.animations = animations;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setFunctions(List<String> functions) {
        this.functions = functions;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMsgRevision(String msgRevision) {
        this.msgRevision = msgRevision;
    }

    public void setSysMsg(String sysMsg) {
        this.sysMsg = sysMsg;
    }

    /**
     * Stores every argument as given, with no empty-string defaults, so null arguments stay null;
     * the two list getters still turn null lists into empty ones.
     */
    public ContentDescription(String model, String msgRevision, String sysMsg, String bgImage, List<String> functions, List<String> animations, String jsonUrl) {
        this.model = model;
        this.msgRevision = msgRevision;
        this.sysMsg = sysMsg;
        this.bgImage = bgImage;
        this.functions = functions;
        this.animations = animations;
        this.jsonUrl = jsonUrl;
    }
}
