/*
 * Holds one system message string, set once by the constructor and read back through the getter.
 * Null is accepted as is.
 */
package com.belvilio.kai.corella.models.imageGenerate;

/**
 * The system message of a lesson, taken from its content description.
 */
public class LessonInfo {
    private String systemMessage;

    public LessonInfo(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public String getSystemMessage() {
        return systemMessage;
    }
}
