/*
 * Describes one conversation content entry for JSON exchange, with keys that match the field
 * names. It holds two identifiers, a title, a favorite flag, a system message, a background image,
 * lists of background particles, videos and functions, and chat and trace support flags.
 */
package com.belvilio.kai.corella.models.imageGenerate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConvoContentPayload {
    /**
     * id and contentId are separate strings; nothing here links or checks them, so each must be
     * set on its own.
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("contentId")
    private String contentId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("favorite")
    private boolean favorite;
    @Expose
    @SerializedName("systemMessage")
    private String systemMessage;
    @Expose
    @SerializedName("backgroundImage")
    private String backgroundImage;
    /**
     * Unlike ContentDescription, the list getters here return the stored value directly, so each
     * list is null when unset and callers must check before iterating.
     */
    @Expose
    @SerializedName("backgroundParticles")
    private List<String> backgroundParticles;
    @Expose
    @SerializedName("videos")
    private List<String> videos;
    @Expose
    @SerializedName("functions")
    private List<String> functions;
    @Expose
    @SerializedName("supportChat")
    private boolean supportChat;
    @Expose
    @SerializedName("supportTrace")
    private boolean supportTrace;

    /**
     * Gson uses this no-arg constructor, so every field missing from the JSON keeps its Java
     * default: null for strings and lists, false for the three booleans.
     */
    public ConvoContentPayload() {
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public List<String> getBackgroundParticles() {
        return backgroundParticles;
    }

    public String getContentId() {
        return contentId;
    }

    public List<String> getFunctions() {
        return functions;
    }

    public String getId() {
        return id;
    }

    public String getSystemMessage() {
        return systemMessage;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getVideos() {
        return videos;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isSupportChat() {
        return supportChat;
    }

    public boolean isSupportTrace() {
        return supportTrace;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBackgroundParticles(List<String> backgroundParticles) {
        this.backgroundParticles = backgroundParticles;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFunctions(List<String> functions) {
        this.functions = functions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSupportChat(boolean supportChat) {
        this.supportChat = supportChat;
    }

    public void setSupportTrace(boolean supportTrace) {
        this.supportTrace = supportTrace;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    /**
     * Assigns the arguments in order. backgroundParticles, videos and functions are three adjacent
     * List<String> parameters, and favorite, supportChat and supportTrace are all boolean, so
     * swapped arguments compile without error but land in the wrong fields.
     */
    public ConvoContentPayload(String id, String contentId, String title, boolean favorite, String systemMessage, String backgroundImage, List<String> backgroundParticles, List<String> videos, List<String> functions, boolean supportChat, boolean supportTrace) {
        this.id = id;
        this.contentId = contentId;
        this.title = title;
        this.favorite = favorite;
        this.systemMessage = systemMessage;
        this.backgroundImage = backgroundImage;
        this.backgroundParticles = backgroundParticles;
        this.videos = videos;
        this.functions = functions;
        this.supportChat = supportChat;
        this.supportTrace = supportTrace;
    }
}
