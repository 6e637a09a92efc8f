/*
 * Mutable data holder for one Corella reply: an action string, contexts, reply text and options,
 * dialog and emotion ids, audio, a token, dialogue options and key/value meta entries. Its
 * is-predicates classify the action string without regard to case. CorellaResult reads the action,
 * dialog id, reply, utterance, emotion and context from it.
 */
package com.belvilio.kai.corella.models;

import com.belvilio.kai.corella.models.dialogues.DialogueOptions;

public class CorellaResponse {
    /**
     * Raw action string; besides the named actions checked below, CorellaResult also accepts a
     * numeric string here.
     */
    private String action;
    private String context;
    private String userUtterance;
    private String emo;
    private String reply;
    private String dialogId;
    private String audio;
    private String corellaToken;
    private DialogueOptions appDialogues;
    private Meta[] meta;
    private String previousContext;
    private String reference;
    /**
     * Stored and returned as the same array reference, so a change made through one caller is seen
     * by every other holder of this response.
     */
    private String[] replyOptions;


    /**
     * Inner (non-static) class, so each Meta instance holds a reference to an enclosing
     * CorellaResponse; key and value are public fields with no accessors.
     */
    public class Meta{
        public String key;
        public String value;
    }


    public String getAction() {
        return action;
    }

    public DialogueOptions getAppDialogues() {
        return appDialogues;
    }

    public String getAudio() {
        return audio;
    }

    public String getContext() {
        return context;
    }

    public String getCorellaToken() {
        return corellaToken;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getEmo() {
        return emo;
    }

    public Meta[] getMeta() {
        return meta;
    }

    public String getPreviousContext() {
        return previousContext;
    }

    public String getReference() {
        return reference;
    }

    public String getReply() {
        return reply;
    }

    public String[] getReplyOptions() {
        return replyOptions;
    }

    public String getUserUtterance() {
        return userUtterance;
    }

    /**
     * Each predicate calls equalsIgnoreCase on its constant, so a null action yields false instead
     * of throwing; for example "find_content", "FIND_CONTENT" and "Find_Content" all satisfy
     * isFindContent.
     */
    public boolean isAmbiguousContent() {
        return "AMBIGUOUS_CONTENT".equalsIgnoreCase(getAction());
    }

    public boolean isBlockedText() {
        return "BLOCKED_TEXT".equalsIgnoreCase(getAction());
    }

    public boolean isFindAnswer() {
        return "find_answer".equalsIgnoreCase(getAction());
    }

    public boolean isFindContent() {
        return "find_content".equalsIgnoreCase(getAction());
    }

    public boolean isInappropriateText() {
        return "INAPPROPRIATE_CONTENT".equalsIgnoreCase(getAction());
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppDialogues(DialogueOptions appDialogues) {
        this.appDialogues = appDialogues;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCorellaToken(String corellaToken) {
        this.corellaToken = corellaToken;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setEmo(String emo) {
        this.emo = emo;
    }

    public void setPreviousContext(String previousContext) {
        this.previousContext = previousContext;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setReplyOptions(String[] replyOptions) {
        this.replyOptions = replyOptions;
    }

    public void setUserUtterance(String userUtterance) {
        this.userUtterance = userUtterance;
    }
}
