/*
 * Pairs a session id string with a long creation time. Both are set once in the constructor and
 * only read back through getters.
 */
package app.events;

public class SessionInfo {
    private String sessionId;
    private long createdAt;

    public SessionInfo(String sessionId, long createdAt) {
        this.sessionId = sessionId;
        this.createdAt = createdAt;
    }



    public String getSessionId() {
        return sessionId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
