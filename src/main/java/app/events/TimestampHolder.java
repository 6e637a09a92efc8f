/*
 * Stores a long timestamp given at construction; the class exposes no accessor.
 */
package app.events;

public class TimestampHolder {
    private long timestamp;

    public TimestampHolder(long timestamp) {

        this.timestamp = timestamp;
    }
}
