/*
 * Holds one dialogue entry: a numeric id, reply text, and string fields for audio and emo.
 */
package com.belvilio.kai.corella.models.dialogues;

import java.io.Serializable;

public class Dialogue implements Serializable {
    private String audio;
    /**
     * With Gson's default naming this field reads and writes the JSON key dialogId, even though
     * its accessors are named getDialogueId and setDialogueId.
     */
    private long dialogId;
    private String emo;
    private String reply;

    public String getAudio() {
        return audio;
    }

    public long getDialogueId() {
        return dialogId;
    }

    public String getEmo() {
        return emo;
    }

    public String getReply() {
        return reply;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setDialogueId(long dialogId) {
        this.dialogId = dialogId;
    }

    public void setEmo(String emo) {
        this.emo = emo;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
