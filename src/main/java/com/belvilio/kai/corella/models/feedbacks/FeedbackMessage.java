/*
 * Carries one feedback message as four strings: creation time, creator, body and type.
 */
package com.belvilio.kai.corella.models.feedbacks;

public class FeedbackMessage {
    /**
     * All four are plain strings with no parsing or checking, so createTime keeps whatever text
     * format it was given, and each field stays null until set.
     */
    private String createTime, createdBy, messageBody, messageType;

    public String getCreateTime() {
        return createTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
