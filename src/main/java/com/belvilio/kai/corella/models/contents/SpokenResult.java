/*
 * Pairs a question with its answer text and audio bytes, and supports copies whose audio array is
 * separate from the original's.
 */
package com.belvilio.kai.corella.models.contents;

import java.io.Serializable;

public class SpokenResult implements Serializable, Cloneable {
    private String answer;
    private byte[] audio;
    private String question;

    public String getAnswer() {
        return answer;
    }

    public byte[] getAudio() {
        return audio;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Returns a newly built instance. The immutable question and answer strings are shared, while
     * a non-null audio array is cloned, so changing one copy's bytes leaves the other alone.
     */
    @Override
    public SpokenResult clone() {
        try {
            super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpokenResult spokenResult = new SpokenResult();
        spokenResult.setQuestion(getQuestion());
        spokenResult.setAnswer(getAnswer());
        if (getAudio() != null) spokenResult.setAudio(getAudio().clone());
        return spokenResult;
    }
}
