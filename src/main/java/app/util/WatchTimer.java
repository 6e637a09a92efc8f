/*
 * Accumulates watch time over start/stop intervals in wall-clock milliseconds. start records an
 * instant only while stopped, and stop adds the elapsed interval only while running, so repeated
 * calls don't count twice; setWatchDuration replaces the total directly.
 */
package app.util;

import app.log.Logger;

import java.util.concurrent.TimeUnit;

public class WatchTimer {

    private Logger LOG = Logger.forClass(WatchTimer.class);
    private long createdAt;
    private long startTime = 0;
    private long endTime = 0;
    private boolean running;
    private long watchDuration = 0;

    public WatchTimer(){
        createdAt = System.currentTimeMillis();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getWatchDuration(){
        return watchDuration;
    }

    public long getWatchSeconds(){
        // Truncates: 2999 ms gives 2 seconds.
        return TimeUnit.MILLISECONDS.toSeconds(watchDuration);
    }

    @Deprecated
    public void reset() {
        running = false;
        watchDuration = 0;
        endTime = 0;
        startTime = 0;
    }

    public void stop() {
        if(running) {
            endTime = System.currentTimeMillis();
            LOG.debug("TIMEDURATION","endTime:: "+endTime);
            // Adds to the total rather than replacing it, so a start at 1000 and stop at 4000
            // after an earlier 2000 ms leaves 5000.
            watchDuration = watchDuration + (endTime - startTime);
            LOG.debug("TIMEDURATION", "watch duration:: "+watchDuration);
        }
        running = false;
    }

    public void start() {
        if(!running) {
            startTime = System.currentTimeMillis();
            running = true;
            LOG.debug("TIMEDURATION", "startTime:: "+startTime);
        }
    }

    public void setWatchDuration(long watchDuration){
        this.watchDuration = watchDuration;
    }

}
