/*
 * Read-only pair of id and message strings. Nothing in the class assigns them, and because it is
 * Serializable both fields travel with the object.
 */
package com.belvilio.kai.corella.models.contents;

import java.io.Serializable;

/**
 * A text a parent blocked, passed between screens as an intent extra.
 */
public class BlockedTextContent implements Serializable {
    private String id;
    private String message;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
