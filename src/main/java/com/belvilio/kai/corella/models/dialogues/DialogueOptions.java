/*
 * Groups five Dialogue entries read from JSON whose keys are upper-case labels. SerializedName
 * maps each key onto a Java field, which is needed for keys such as NOTFOUND_CONFIRM_4-6 that are
 * not valid identifiers.
 */
package com.belvilio.kai.corella.models.dialogues;

import com.google.gson.annotations.SerializedName;

public class DialogueOptions {
    /**
     * Keys are matched exactly, so a differently spelled key leaves its field null. An entry
     * missing from the JSON also stays null, so callers must check each getter's result before
     * use.
     */
    @SerializedName("FOUND_CONFIRM")
    private Dialogue foundConfirm;
    @SerializedName("IF_NOT_SPOKEN")
    private Dialogue ifNotSpoken;
    @SerializedName("NOTFOUND_CONFIRM_4-6")
    private Dialogue notFound4To6;
    @SerializedName("NOTFOUND_CONFIRM_6-8")
    private Dialogue notFoundConfirm6To8;
    @SerializedName("STOP_TEXT")
    private Dialogue stopText;

    public Dialogue getFoundConfirm() {
        return foundConfirm;
    }

    public Dialogue getIfNotSpoken() {
        return ifNotSpoken;
    }

    public Dialogue getNotFound4To6() {
        return notFound4To6;
    }

    public Dialogue getNotFoundConfirm6To8() {
        return notFoundConfirm6To8;
    }

    public Dialogue getStopText() {
        return stopText;
    }

    public void setFoundConfirm(Dialogue foundConfirm) {
        this.foundConfirm = foundConfirm;
    }

    public void setIfNotSpoken(Dialogue ifNotSpoken) {
        this.ifNotSpoken = ifNotSpoken;
    }

    public void setNotFound4To6(Dialogue notFound4To6) {
        this.notFound4To6 = notFound4To6;
    }

    public void setNotFoundConfirm6To8(Dialogue notFoundConfirm6To8) {
        this.notFoundConfirm6To8 = notFoundConfirm6To8;
    }

    public void setStopText(Dialogue stopText) {
        this.stopText = stopText;
    }
}
